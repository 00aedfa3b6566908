package oracle.eclipse.tools.webservices;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.jws.WebService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;

/**
 * A workspace on disk for the jobs' tests, as the host would open it: the stand-in WebLogic
 * runtime "wls" (system property wlhome, set by the build) and web projects targeting it.
 */
public class TestWorkspace
{
    public final File root;

    public TestWorkspace() throws IOException
    {
        this.root = Files.createTempDirectory( "ws" ).toFile();
        System.setProperty( "osgi.instance.area", this.root.getAbsolutePath() );
        write( ".metadata/.plugins/org.eclipse.wst.server.core/runtimes.xml",
            "<runtimes><runtime id=\"wls\" name=\"wls\" location=\"" + wlhome() + "\"/></runtimes>" );
        WebServicesCorePlugin.getDefault();
    }

    public static String wlhome()
    {
        return new File( System.getProperty( "wlhome", "../stubs/target/wlhome/wlserver" ) ).getAbsolutePath();
    }

    public File write( final String path, final String text ) throws IOException
    {
        final File file = new File( this.root, path );
        file.getParentFile().mkdirs();
        Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
        return file;
    }

    /**
     * A web project with source folder src, the JAX-WS annotations, output bin, the runtime wls and
     * that context root.
     */
    public IProject webProject( final String name, final String contextRoot ) throws Exception
    {
        final String jws = new File( WebService.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
        write( name + "/.classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"lib\" path=\""
            + jws + "\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>" );
        write( name + "/.settings/org.eclipse.wst.common.project.facet.core.xml",
            "<faceted-project><runtime name=\"wls\"/></faceted-project>" );
        write( name + "/.settings/org.eclipse.wst.common.component", "<project-modules><wb-module deploy-name=\"" + name
            + "\"><property name=\"context-root\" value=\"" + contextRoot + "\"/></wb-module></project-modules>" );
        new File( this.root, name + "/bin" ).mkdirs();
        return ResourcesPlugin.getWorkspace().getRoot().getProject( name );
    }

    /**
     * Writes a class into the project's source folder and returns its compilation unit.
     */
    public ICompilationUnit unit( final IProject project, final String qualifiedName, final String source ) throws IOException
    {
        final String path = "src/" + qualifiedName.replace( '.', '/' ) + ".java";
        write( project.getName() + "/" + path, source );
        return JavaCore.createCompilationUnitFrom( project.getFile( path ) );
    }
}
