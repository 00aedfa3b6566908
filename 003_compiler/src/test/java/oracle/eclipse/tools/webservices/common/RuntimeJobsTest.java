/*
 * Runs WSRuntimeImpl and the compilers from WebServiceCompilerFactory on a fresh web project with
 * context root "shop", then checks names, generated WSDLs and build output. Annotated sources go
 * in through TestWorkspace.unit, and WSDLs that are written are parsed back with read, then
 * checked for operation parts or target namespace. For each service in the project, a compiler is
 * validated, given the web descriptors and then compiled, in that order, with output landing in
 * web/tmp. Further cases cover the class loader factory after close, compile errors that name the
 * file and line, and project and EAR builds that copy, clear or touch files.
 */
package oracle.eclipse.tools.webservices.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.mirror.declaration.TypeDeclaration;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.factory.WSDLFactory;

import oracle.eclipse.tools.webservices.TestWorkspace;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.common.compiler.JwsLogger;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceCompilerFactory;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceCompilerImpl;
import oracle.eclipse.tools.webservices.common.runtimes.WSRuntimeImpl;
import oracle.eclipse.tools.webservices.compiler.CompilationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.apt.core.env.EnvironmentFactory;
import org.eclipse.jdt.core.ICompilationUnit;
import org.junit.Before;
import org.junit.Test;

import weblogic.wsee.tools.jws.context.JwsBuildContextImpl;

/**
 * The 11g runtime's jobs: 002_common's runtime and compilers under 003_compiler's project and EAR
 * compilers.
 */
public class RuntimeJobsTest
{
    /**
     * serviceName "Greeter" overrides the class name in both the URI and the WSDL file name. The
     * two parameters of greet must come out as message parts called name and times.
     */
    static final String HELLO = "package a.b;\n@javax.jws.WebService(serviceName = \"Greeter\")\n"
        + "public class Hello\n{\n    public String greet(String name, int times)\n    {\n        return name;\n    }\n}\n";

    /**
     * A small WSDL with target namespace urn:t; projectBuild parses the copied file and expects
     * that namespace back.
     */
    static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:t\" xmlns:t=\"urn:t\">"
        + "<message name=\"m\"><part name=\"p\" type=\"xsd:string\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"/></message>"
        + "<portType name=\"pt\"><operation name=\"op\"><input message=\"t:m\"/></operation></portType></definitions>";

    private TestWorkspace ws;
    private IProject web;
    private WSRuntimeImpl runtime;

    @Before
    public void setUp() throws Exception
    {
        this.ws = new TestWorkspace();
        this.web = this.ws.webProject( "web", "shop" );
        this.runtime = new WSRuntimeImpl( this.web );
    }

    /**
     * Parses with the javax.wsdl reader from the file's absolute path.
     */
    static Definition read( final File wsdl ) throws Exception
    {
        return WSDLFactory.newInstance().newWSDLReader().readWSDL( wsdl.getAbsolutePath() );
    }

    @Test
    public void serviceUriAndName() throws Exception
    {
        final ICompilationUnit hello = this.ws.unit( this.web, "a.b.Hello", HELLO );
        // "/" + context root "shop" + "/" + serviceName "Greeter".
        assertEquals( "/shop/Greeter", this.runtime.getServiceUri( hello ) );
        assertEquals( "Greeter", this.runtime.getWSServiceName( hello ) );

        final ICompilationUnit plain = this.ws.unit( this.web, "a.b.Plain", "package a.b; public class Plain { }" );
        assertNull( this.runtime.getServiceUri( plain ) );
        assertNull( this.runtime.getWSServiceName( plain ) );
    }

    @Test
    public void wsdlCompiledBesideSource() throws Exception
    {
        // Compiling a single unit writes Greeter.wsdl into the source folder beside the class,
        // under web/src/a/b.
        this.runtime.getWebServiceCompiler( this.ws.unit( this.web, "a.b.Hello", HELLO ) ).compile();
        final Definition wsdl = read( new File( this.ws.root, "web/src/a/b/Greeter.wsdl" ) );
        final Operation greet = (Operation) ((PortType) wsdl.getPortTypes().values().iterator().next()).getOperations().get( 0 );
        assertEquals( "greet", greet.getName() );
        // getOrderedParts returns a raw list, hence the cast; parts must follow the parameter
        // order of greet.
        final List<String> parts = ((List<Part>) greet.getInput().getMessage().getOrderedParts( null )).stream()
            .map( Part::getName ).collect( Collectors.toList() );
        assertEquals( Arrays.asList( "name", "times" ), parts );
    }

    @Test
    public void loaderAfterCloseIsNew() throws Exception
    {
        // The class path entry is the lib folder itself, so loaded.txt must be found as a resource
        // at its root.
        final String[] classpath = { this.ws.write( "lib/loaded.txt", "x" ).getParent() };
        final JwsBuildContextImpl.ClassLoaderFactory factory = WSRuntimeImpl.getClassLoaderFactoryImplInstance();
        final ClassLoader closed = factory.newInstance( classpath );
        // close is not part of the ClassLoaderFactory type, so it is looked up and called through
        // reflection; setAccessible lets the call go through even if the factory's class is not
        // public.
        final Method close = factory.getClass().getMethod( "close" );
        close.setAccessible( true );
        close.invoke( factory );
        final ClassLoader loader = factory.newInstance( classpath );
        // After close, newInstance must return a different loader that still reads the same class
        // path.
        assertNotSame( closed, loader );
        assertNotNull( loader.getResource( "loaded.txt" ) );
    }

    @Test
    public void ruleBreachEndsInCompilationError() throws Exception
    {
        // A final class annotated @javax.jws.WebService breaks a service rule, so compile has to
        // throw.
        final ICompilationUnit bad = this.ws.unit( this.web, "a.b.Bad",
            "package a.b;\n@javax.jws.WebService\npublic final class Bad\n{\n}\n" );
        try
        {
            this.runtime.getWebServiceCompiler( bad ).compile();
            fail();
        }
        catch( final CompilationException e )
        {
            assertTrue( e.getMessage(), e.getMessage().contains( "Bad.java, line 2" ) );
        }
        // A failed compile leaves no WSDL behind.
        assertFalse( new File( this.ws.root, "web/src/a/b/BadService.wsdl" ).exists() );
    }

    @Test
    public void compilersForProject() throws Exception
    {
        // With no annotated source, forProject returns null.
        assertNull( WebServiceCompilerFactory.forProject( new WebServiceProject( this.web ), new JwsLogger() ) );

        this.ws.unit( this.web, "a.b.Hello", HELLO );
        this.ws.unit( this.web, "a.c.Echo", "package a.c; @javax.jws.WebService public class Echo { public int echo(int value) { return value; } }" );
        final File webXml = this.ws.write( "web/WebContent/WEB-INF/web.xml", "<web-app/>" );
        // Hello and Echo live in different packages, so the factory returns exactly two compilers.
        final WebServiceCompilerImpl[] compilers = WebServiceCompilerFactory.forProject( new WebServiceProject( this.web ), new JwsLogger() );
        assertEquals( 2, compilers.length );
        for( final WebServiceCompilerImpl compiler : compilers )
        {
            // validate(null) runs before compile for each compiler; setDescriptors passes
            // weblogic.xml even though only web.xml was written.
            compiler.validate( null );
            assertFalse( compiler.hasErrors() );
            compiler.setDescriptors( this.web.getFile( "WebContent/WEB-INF/web.xml" ), this.web.getFile( "WebContent/WEB-INF/weblogic.xml" ) );
            compiler.compile();
        }
        assertEquals( "http://b.a/", read( new File( this.ws.root, "web/tmp/Greeter.wsdl" ) ).getTargetNamespace() );
        assertEquals( "http://c.a/", read( new File( this.ws.root, "web/tmp/EchoService.wsdl" ) ).getTargetNamespace() );
        // web.xml ends up copied under web/tmp/WEB-INF.
        assertTrue( new File( this.ws.root, "web/tmp/WEB-INF/" + webXml.getName() ).isFile() );
    }

    @Test
    public void validateReportsBreach() throws Exception
    {
        final ICompilationUnit unit = this.ws.unit( this.web, "a.b.Abstract", "package a.b; @javax.jws.WebService public abstract class Abstract { }" );
        // Abstract is the only web service in the project, so the first compiler is its compiler.
        final WebServiceCompilerImpl compiler = WebServiceCompilerFactory.forProject( new WebServiceProject( this.web ), new JwsLogger() )[ 0 ];
        // The type declaration comes from the APT environment of the unit's Java project, so
        // validate checks exactly this type.
        final TypeDeclaration type = EnvironmentFactory.getEnvironment( unit, unit.getJavaProject() ).getTypeDeclaration( "a.b.Abstract" );
        compiler.validate( Collections.singleton( type ) );
        assertTrue( compiler.hasErrors() );
    }

    @Test
    public void projectBuild() throws Exception
    {
        this.ws.write( "web/WebContent/WEB-INF/wsdls/Hello.wsdl", WSDL );
        this.ws.write( "web/WebContent/WEB-INF/policies/my-policy.xml", "<policy/>" );
        // The stale file must be deleted by the build, which shows that weboutput is cleared
        // before new output is copied in.
        final File stale = this.ws.write( "web/build/weboutput/WEB-INF/stale.txt", "x" );
        this.runtime.getWebServiceProjectCompiler().build( null );
        assertFalse( stale.exists() );
        assertEquals( "urn:t", read( new File( this.ws.root, "web/build/weboutput/wsdls/Hello.wsdl" ) ).getTargetNamespace() );
        assertTrue( new File( this.ws.root, "web/build/weboutput/WEB-INF/policies/my-policy.xml" ).isFile() );
    }

    @Test
    public void earBuildTouchesApplicationDescriptor() throws Exception
    {
        final File descriptor = this.ws.write( "ear/EarContent/META-INF/weblogic-application.xml", "<weblogic-application/>" );
        // An old timestamp lets the test see that the EAR build touched the descriptor.
        descriptor.setLastModified( 1000000L );
        this.runtime.getWebServiceEarProjectCompiler( ResourcesPlugin.getWorkspace().getRoot().getProject( "ear" ) ).build( null );
        assertTrue( descriptor.lastModified() > 1000000L );
    }

    @Test
    public void earBuildWithoutApplicationDescriptor() throws Exception
    {
        // EarContent exists but holds no META-INF, and the build must not create the application
        // descriptor.
        new File( this.ws.root, "ear/EarContent" ).mkdirs();
        this.runtime.getWebServiceEarProjectCompiler( ResourcesPlugin.getWorkspace().getRoot().getProject( "ear" ) ).build( null );
        assertFalse( new File( this.ws.root, "ear/EarContent/META-INF/weblogic-application.xml" ).exists() );
    }
}
