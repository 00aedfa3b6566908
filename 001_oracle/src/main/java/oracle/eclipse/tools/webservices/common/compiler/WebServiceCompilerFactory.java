/*
 * Builds WebServiceCompilerImpl objects whose classpath lists the runtime's JRF jars first,
 * followed by the entries from ClassPathBuilder. forProject makes one compiler for a whole project
 * that writes into its "tmp" folder, or returns null when the project has no web services.
 * forWsdlOnly makes a compiler for a single unit that writes next to the unit's type file.
 * getFirstServiceURI builds a compiler only to ask it for a service URI. All three depend on
 * buildClassPath, which needs the project to adapt to WlsRuntimeClassLoader.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.WlsRuntimeClassLoader;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;
import oracle.eclipse.tools.webservices.compiler.JwsFactory;
import oracle.eclipse.tools.webservices.compiler.WebServiceCompiler;
import oracle.eclipse.tools.webservices.util.ClassPathBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

@SuppressWarnings("unchecked")
public class WebServiceCompilerFactory
{
    /**
     * Jar file names handed to the runtime class loader; only the runtime URLs matching them are
     * put on the classpath.
     */
    private static final String[] JRF_JARS = new String[] {
            "jps-api.jar", "jrf.jar", "wsm-policy-core.jar", "wsm-pmlib.jar"
    };
    /**
     * Set form of JRF_JARS, which getURLs takes; the static block fills it once when the class
     * loads.
     */
    private static final Set<String> JRF_JAR_SET = new HashSet<String>();

    static
    {
        for( String s : JRF_JARS )
        {
            JRF_JAR_SET.add( s );
        }
    }

    /**
     * Only static methods are offered, so no instances are made.
     */
    private WebServiceCompilerFactory()
    {
    }

    /**
     * Returns an array holding a single compiler for the whole project, or null when the project
     * has no web services.
     */
    public static WebServiceCompilerImpl[] forProject( final WebServiceProject wsProject ) throws WebServicesException, InvalidWebServiceException
    {
        final Collection<ICompilationUnit> units = wsProject.findWebServices();
        final String[] classpath;

        // Callers get null here rather than an empty array, so they must check for null before
        // iterating.
        if( units.isEmpty() )
        {
            // Nothing to compile.
            return null;
        }

        try
        {
            // Any failure while building the classpath reaches the caller as a
            // WebServicesException.
            classpath = buildClassPath( wsProject.getJavaProject() );
        }
        catch( final Exception e )
        {
            throw new WebServicesException( e );
        }

        final List<WebServiceCompilerImpl> compilerList = new ArrayList<WebServiceCompilerImpl>();

        // The found units only decide whether a compiler is built; they are not handed to it.
        final WebServiceCompilerImpl compiler = new WebServiceCompilerImpl( wsProject, classpath );

        // Output goes to a folder named "tmp" directly under the project root.
        compiler.setOutputFolder( wsProject.getProject().getFolder( "tmp" ) ); //$NON-NLS-1$
        compilerList.add( compiler );

        return compilerList.toArray(new WebServiceCompilerImpl[ compilerList.size() ]);
    }

    /**
     * Resolves the unit's type file and its project, then builds a compiler for that project.
     * Returns null when the unit is not a valid web service.
     */
    public static WebServiceCompiler forWsdlOnly( final ICompilationUnit unit ) throws WebServicesException
    {
        try
        {
            final JwsFactory factory = new JwsFactory( unit );
            final IFile file = factory.getTypeFile();
            final IJavaProject javaProject = JavaCore.create( file.getProject() );
            final WebServiceCompilerImpl compiler = new WebServiceCompilerImpl( new WebServiceProject( javaProject ), buildClassPath( javaProject ) );

            // Output lands in the folder that holds the type file, not in the project's "tmp"
            // folder.
            compiler.setOutputFolder( file.getParent() );

            return compiler;
        }
        catch( InvalidWebServiceException iwse )
        {
            return null;
        }
    }
    
    /**
     * Returns null after logging when the unit is not a valid web service; a WebServicesException
     * from building the classpath reaches the caller.
     */
    public static String getFirstServiceURI( ICompilationUnit unit ) throws WebServicesException
    {
      try
      {
          final JwsFactory factory = new JwsFactory( unit );
          final IFile file = factory.getTypeFile();
          final IJavaProject javaProject = JavaCore.create( file.getProject() );
          final WebServiceCompilerImpl compiler = new WebServiceCompilerImpl( new WebServiceProject( javaProject ), buildClassPath( javaProject ) );

          return compiler.getFirstServiceUri( factory.createJws() );
      }
      catch( InvalidWebServiceException iwse )
      {
          LoggingService.logException(WebServicesCorePlugin.getDefault(), iwse);
      }
      
      return null;
    }    

    /**
     * Joins the JRF runtime jars as canonical file paths, then the ClassPathBuilder entries;
     * duplicates are kept.
     */
    private static String[] buildClassPath( final IJavaProject jp ) throws WebServicesException
    {
        try
        {
            final WlsRuntimeClassLoader runtimeLoader = jp.getProject().getAdapter( WlsRuntimeClassLoader.class );
            final Collection<String> paths = new ArrayList<String>();

            // The assert only runs with assertions enabled; otherwise a missing loader raises a
            // NullPointerException on the next line, which the catch below wraps.
            assert (runtimeLoader != null);

            for( final URL url : runtimeLoader.getURLs( JRF_JAR_SET ) )
            {
                // File(URI) accepts only file: URIs, and getCanonicalPath can throw IOException;
                // both failures end in the wrapping catch.
                final String s = new File( url.toURI() ).getCanonicalPath();
                paths.add( s );
            }

            paths.addAll( ClassPathBuilder.buildClassPath( jp ) );

            return paths.toArray( new String[ paths.size() ] );
        }
        catch( final Exception e )
        {
            throw new WebServicesException( e );
        }
    }
}
