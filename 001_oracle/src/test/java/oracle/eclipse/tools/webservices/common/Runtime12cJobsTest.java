/*
 * Drives a WSRuntimeImpl bound to a fresh web project through its project and EAR builds, its
 * service URI and name lookups, its per-source compilers and its policy query. Each test checks
 * the files, values or log records that result. setUp creates a new TestWorkspace with a web
 * project called "web" whose second argument, "shop", becomes the first segment of every service
 * URI. setUp also attaches a handler to the plugin's logger that keeps each published record in
 * logged, so a test can count what the runtime logged while it ran.
 */
package oracle.eclipse.tools.webservices.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.eclipse.tools.webservices.TestWorkspace;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceCompilerFactory;
import oracle.eclipse.tools.webservices.common.runtimes.WSRuntimeImpl;
import oracle.eclipse.tools.webservices.policy.IPolicyQuery;
import oracle.jdeveloper.webservices.policy.PolicyQuery;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.Before;
import org.junit.Test;

/**
 * The 12c runtime's jobs: 001_oracle's runtime over 003_compiler and 002_common.
 */
public class Runtime12cJobsTest
{
    static final String HELLO = "package a.b;\n@javax.jws.WebService\npublic class Hello\n{\n    public String hi(String name)\n    {\n        return name;\n    }\n}\n";

    private TestWorkspace ws;
    private IProject web;
    private WSRuntimeImpl runtime;
    /**
     * Filled only by the handler that setUp adds; serviceUriAndName relies on it to count log
     * records.
     */
    private final List<LogRecord> logged = new ArrayList<LogRecord>();
    private final Logger log = Logger.getLogger( WebServicesCorePlugin.PLUGIN_ID );

    @Before
    public void setUp() throws Exception
    {
        this.ws = new TestWorkspace();
        this.web = this.ws.webProject( "web", "shop" );
        this.runtime = new WSRuntimeImpl( this.web );
        // publish only collects records, and flush and close have nothing to release because the
        // records stay in memory.
        this.log.addHandler( new Handler()
        {
            public void publish( final LogRecord record )
            {
                Runtime12cJobsTest.this.logged.add( record );
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        } );
    }

    @Test
    public void projectAndEarBuild() throws Exception
    {
        // The WSDL, the policy and the stale file are written before the build so that each
        // expected copy or deletion can be seen afterwards.
        this.ws.write( "web/WebContent/WEB-INF/wsdls/Hello.wsdl", "<definitions/>" );
        this.ws.write( "web/WebContent/WEB-INF/policies/p.xml", "<policy/>" );
        // The stale file under build/weboutput must be gone after the build, which shows that the
        // output folder is cleared before new output goes in.
        final File stale = this.ws.write( "web/build/weboutput/WEB-INF/stale.txt", "x" );
        this.runtime.getWebServiceProjectCompiler().build( null );
        assertFalse( stale.exists() );
        assertTrue( new File( this.ws.root, "web/build/src" ).isDirectory() );
        // WEB-INF/wsdls lands at weboutput/wsdls, outside WEB-INF, while policies keep their
        // WEB-INF/policies path.
        assertTrue( new File( this.ws.root, "web/build/weboutput/wsdls/Hello.wsdl" ).isFile() );
        assertTrue( new File( this.ws.root, "web/build/weboutput/WEB-INF/policies/p.xml" ).isFile() );

        final File descriptor = this.ws.write( "ear/EarContent/META-INF/weblogic-application.xml", "<weblogic-application/>" );
        // The timestamp is pushed far into the past so that any write or touch by the EAR build
        // makes lastModified larger.
        descriptor.setLastModified( 1000000L );
        // The "ear" project is looked up by name only; setUp never creates it here, and only its
        // descriptor file is written to disk.
        this.runtime.getWebServiceEarProjectCompiler( ResourcesPlugin.getWorkspace().getRoot().getProject( "ear" ) ).build( null );
        assertTrue( descriptor.lastModified() > 1000000L );
    }

    @Test
    public void serviceUriAndName() throws Exception
    {
        final ICompilationUnit hello = this.ws.unit( this.web, "a.b.Hello", HELLO );
        // The URI is "/" + "shop" + "/" + "HelloService": the context root, then the service name.
        assertEquals( "/shop/HelloService", this.runtime.getServiceUri( hello ) );
        assertEquals( "HelloService", this.runtime.getWSServiceName( hello ) );

        final ICompilationUnit plain = this.ws.unit( this.web, "a.b.Plain", "package a.b; public class Plain { }" );
        // A class without the WebService annotation gives null for both the URI and the name, not
        // an empty string.
        assertNull( this.runtime.getServiceUri( plain ) );
        assertNull( this.runtime.getWSServiceName( plain ) );
        // By this point exactly two records must have reached the plugin logger.
        assertEquals( 2, this.logged.size() );
    }

    @Test
    public void compilersAreShells() throws Exception
    {
        // With no annotated source, forProject returns null rather than an empty array.
        assertNull( WebServiceCompilerFactory.forProject( new WebServiceProject( this.web ) ) );
        final ICompilationUnit hello = this.ws.unit( this.web, "a.b.Hello", HELLO );
        // Plain is package-private and not annotated, so no compiler is handed out for it.
        assertNull( this.runtime.getWebServiceCompiler( this.ws.unit( this.web, "a.b.Plain", "package a.b; class Plain { }" ) ) );
        this.runtime.getWebServiceCompiler( hello ).compile();
        // Compiling Hello must not leave a WSDL next to its source.
        assertFalse( new File( this.ws.root, "web/src/a/b/HelloService.wsdl" ).exists() );
        // Once Hello exists, the project yields exactly one compiler.
        assertEquals( 1, WebServiceCompilerFactory.forProject( new WebServiceProject( this.web ) ).length );
    }

    @Test
    public void policyQueryOfRuntime() throws Exception
    {
        assertFalse( this.runtime.requiresHttpsTraffic() );
        // The runtime's policy query for the server runtime "wls" must be a PolicyQuery, and its
        // WLS policy list must not be empty even when the project is null.
        final IPolicyQuery query = this.runtime.getPolicyQuery( ServerCore.findRuntime( "wls" ) );
        assertTrue( query instanceof PolicyQuery );
        assertNotNull( query.getWlsPolicies( null ) );
        assertFalse( query.getWlsPolicies( null ).isEmpty() );
    }
}
