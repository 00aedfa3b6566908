/*
 * Checks a web project's derived folders and context root, the discovery of annotated web
 * services, recursive copy and delete of a folder tree, and the stripping of type arguments from
 * generic type names. The first two tests each build a fresh temporary workspace.
 */
package oracle.eclipse.tools.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.eclipse.tools.common.util.fileio.FileUtil;
import oracle.eclipse.tools.common.util.jdt.ParameterizedTypeUtil;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

public class WebServiceProjectTest
{
    @Test
    public void foldersAndContextRoot() throws Exception
    {
        final TestWorkspace ws = new TestWorkspace();
        final WebServiceProject project = new WebServiceProject( ws.webProject( "web", "shop" ) );
        assertEquals( "shop", project.getContextRoot() );
        // Output folders live under build/weboutput in the project's location, while the input
        // policies folder is a workspace path under WebContent.
        assertEquals( new File( ws.root, "web/build/weboutput/wsdls" ), project.getOutputWsdlFolder().toFile() );
        assertEquals( new File( ws.root, "web/build/weboutput/WEB-INF/policies" ), project.getOutputPoliciesFolder().toFile() );
        assertEquals( "/web/WebContent/WEB-INF/policies", project.getInputPoliciesFolder().getFullPath().toString() );

        // A stale file in WEB-INF shows that ensureEmptyOutputWebInfFolder deletes the folder's
        // contents but keeps the folder itself.
        final File stale = ws.write( "web/build/weboutput/WEB-INF/old.xml", "<old/>" );
        project.ensureEmptyOutputWebInfFolder( null );
        project.ensureOutputSourceFolder( null );
        assertFalse( stale.exists() );
        assertTrue( stale.getParentFile().isDirectory() );
        assertTrue( new File( ws.root, "web/build/src" ).isDirectory() );

        final IProject plain = ws.webProject( "plain", "x" );
        // Without the component settings file, the context root falls back to the project name.
        new File( ws.root, "plain/.settings/org.eclipse.wst.common.component" ).delete();
        assertEquals( "plain", new WebServiceProject( plain ).getContextRoot() );
    }

    @Test
    public void findWebServicesKeepsAnnotatedTypes() throws Exception
    {
        final TestWorkspace ws = new TestWorkspace();
        final IProject web = ws.webProject( "web", "web" );
        ws.unit( web, "a.b.Hello", "package a.b; @javax.jws.WebService public class Hello { public String hi(String n) { return n; } }" );
        ws.unit( web, "a.b.Plain", "package a.b; public class Plain { }" );
        // Of the two classes only Hello carries @WebService, so exactly one unit is found.
        assertEquals( 1, new WebServiceProject( web ).findWebServices().size() );
        assertEquals( "Hello.java", new WebServiceProject( web ).findWebServices().iterator().next().getElementName() );
    }

    @Test
    public void copyAndDeleteTree() throws Exception
    {
        final File src = Files.createTempDirectory( "src" ).toFile();
        new File( src, "a/b" ).mkdirs();
        Files.write( new File( src, "a/b/c.txt" ).toPath(), "c".getBytes() );
        Files.write( new File( src, "top.txt" ).toPath(), "t".getBytes() );
        // The folder out does not exist yet, so copy must create the target and its subfolders.
        final File dst = new File( Files.createTempDirectory( "dst" ).toFile(), "out" );
        FileUtil.copy( src, dst );
        assertEquals( "c", new String( Files.readAllBytes( new File( dst, "a/b/c.txt" ).toPath() ) ) );
        assertTrue( new File( dst, "top.txt" ).isFile() );
        FileUtil.delete( dst );
        assertFalse( dst.exists() );
    }

    @Test
    public void genericTypeDropsNestedArguments()
    {
        // Type arguments, nested ones included, are removed while the array brackets stay. A plain
        // type comes back unchanged, and a primitive array is not parameterized.
        assertEquals( "java.util.Map[]", ParameterizedTypeUtil.getGenericType( "java.util.Map<K, java.util.List<V>>[]" ) );
        assertEquals( "java.lang.String", ParameterizedTypeUtil.getGenericType( "java.lang.String" ) );
        assertFalse( ParameterizedTypeUtil.isParameterizedType( "int[]" ) );
    }
}
