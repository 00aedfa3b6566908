/*
 * Defines the policy checks that every subclass inherits and runs against its own PolicyQuery. The
 * query helper builds a server or client PolicyQuery on the server runtime "wls", optionally
 * pointed at a store folder. The checks cover listing WLS policies for a web project, OWSM lookups
 * by type with caching, falling back on the runtime's location when no store path is set, seeding
 * and seed marks, refusing bad or protected store locations, and main printing one policy per
 * type. Store folders come from folder(), so each test starts from a new empty directory, and
 * setUp gives each test a fresh TestWorkspace.
 */
package oracle.jdeveloper.webservices.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import oracle.eclipse.tools.webservices.TestWorkspace;
import oracle.eclipse.tools.webservices.policy.IOWSMWsPolicy;
import oracle.eclipse.tools.webservices.policy.IWlsWsPolicy;
import oracle.eclipse.tools.webservices.policy.PolicyType;
import oracle.eclipse.tools.webservices.policy.QueryType;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs every PolicyQuery variant does; each variant's module runs them on its own
 * PolicyQuery, which comes first on its class path.
 */
public abstract class PolicyQueryCases
{
    static final QName ECHO = new QName( "http://demo/", "EchoService" );

    /**
     * The binding references the log service policy as a "#" fragment and the port references the
     * username-token service policy. Compatible-client lookups turn these into the log and
     * username-token client policies.
     */
    static final String ECHO_WSDL = "<definitions targetNamespace=\"http://demo/\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
        + " xmlns:tns=\"http://demo/\" xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><portType name=\"Echo\"/>"
        + "<binding name=\"EchoBinding\" type=\"tns:Echo\"><wsp:PolicyReference URI=\"#oracle/log_service_policy\"/></binding>"
        + "<service name=\"EchoService\"><port name=\"EchoPort\" binding=\"tns:EchoBinding\">"
        + "<wsp:PolicyReference URI=\"oracle/username_token_service_policy\"/></port></service></definitions>";

    protected TestWorkspace ws;

    @Before
    public void setUp() throws Exception
    {
        this.ws = new TestWorkspace();
    }

    /**
     * A null store leaves the store path unset, so the query has to find its store some other way;
     * withoutStorePathTheRuntimeLocationIsTheStore shows it then uses the runtime's location.
     */
    protected PolicyQuery query( final QueryType type, final File store )
    {
        final PolicyQuery query = new PolicyQuery( type );
        query.setRuntime( ServerCore.findRuntime( "wls" ) );
        if( store != null )
        {
            query.setStorePath( store.getAbsolutePath() );
        }
        return query;
    }

    /**
     * Each call creates a new empty temporary directory with the prefix "store"; nothing here
     * deletes it.
     */
    protected static File folder() throws Exception
    {
        return Files.createTempDirectory( "store" ).toFile();
    }

    /**
     * Keeps the list order, so the assertions below also check the order in which policies come
     * back.
     */
    protected static List<String> names( final List<IOWSMWsPolicy> policies )
    {
        return policies.stream().map( IOWSMWsPolicy::getName ).collect( Collectors.toList() );
    }

    @Test
    public void wlsPoliciesForJaxWs() throws Exception
    {
        final IProject web = this.ws.webProject( "web", "web" );
        // A custom file in WEB-INF/policies must be listed as "policy:Custom.xml" next to the
        // built-in policies.
        this.ws.write( "web/WebContent/WEB-INF/policies/Custom.xml", "<policy/>" );
        final List<String> uris = query( QueryType.SERVER, null ).getWlsPolicies( web ).stream()
            .map( IWlsWsPolicy::getUri ).collect( Collectors.toList() );
        assertTrue( uris.toString(), uris.contains( "policy:Wssp1.2-2007-Https.xml" ) );
        assertTrue( uris.contains( "policy:Custom.xml" ) );
        // These three built-in URIs must be left out of the JAX-WS list, while
        // Wssp1.2-2007-Https.xml is kept.
        assertFalse( uris.contains( "policy:Wssp1.2-Https.xml" ) );
        assertFalse( uris.contains( "policy:Wssp1.2-2007-Reliability.xml" ) );
        assertFalse( uris.contains( "policy:Mtom.xml" ) );
    }

    @Test
    public void owsmPoliciesOfTypeFromSeededStore() throws Exception
    {
        final File store = folder();
        final PolicyQuery server = query( QueryType.SERVER, store );
        // The folder starts empty and nothing is cached for SECURITY until the first lookup. That
        // lookup still returns the two security service policies, and only after it does the cache
        // flag turn true.
        assertFalse( server.isOWSMPoliciesCachedFor( PolicyType.SECURITY ) );
        assertEquals( Arrays.asList( "oracle/username_token_service_policy", "oracle/x509_token_service_policy" ),
            names( server.getOWSMPoliciesForType( PolicyType.SECURITY ) ) );
        assertTrue( server.isOWSMPoliciesCachedFor( PolicyType.SECURITY ) );
        assertEquals( Arrays.asList( "oracle/mtom_service_policy" ), names( server.getOWSMPoliciesForType( PolicyType.MTOM ) ) );
        // A CLIENT query over the same store returns client-side names, here the single management
        // policy.
        assertEquals( Arrays.asList( "oracle/log_client_policy" ),
            names( query( QueryType.CLIENT, store ).getOWSMPoliciesForType( PolicyType.MANAGEMENT ) ) );
    }

    @Test
    public void withoutStorePathTheRuntimeLocationIsTheStore() throws Exception
    {
        final File store = folder();
        // The store is seeded explicitly, and runtimes.xml in the workspace metadata then points
        // runtime "wls" at it. Queries without a store path must read from that location.
        query( QueryType.SERVER, null ).seedOwsmPoliciesAtFileStore( store );
        this.ws.write( ".metadata/.plugins/org.eclipse.wst.server.core/runtimes.xml",
            "<runtimes><runtime id=\"wls\" name=\"wls\" location=\"" + store + "\"/></runtimes>" );
        assertEquals( Arrays.asList( "oracle/username_token_service_policy", "oracle/x509_token_service_policy" ),
            names( query( QueryType.SERVER, null ).getOWSMPoliciesForType( PolicyType.SECURITY ) ) );
        // Of the two references in ECHO_WSDL, only the log policy is in the "management" category,
        // so one client policy comes back.
        assertEquals( Arrays.asList( "oracle/log_client_policy" ), names( query( QueryType.CLIENT, null )
            .getCompatibleClientPoliciesFor( this.ws.write( "Echo.wsdl", ECHO_WSDL ).toURI().toString(), ECHO, "EchoPort", "management" ) ) );
    }

    @Test
    public void withoutStoreNoPoliciesAndValidationFails()
    {
        // There is no runtime and no store path, so the lookup finds nothing, and validating even
        // a single name reports a problem.
        final PolicyQuery query = new PolicyQuery( QueryType.SERVER );
        assertTrue( query.getOWSMPoliciesForType( PolicyType.SECURITY ).isEmpty() );
        assertFalse( query.validatePoliciesFromName( Arrays.asList( "oracle/log_service_policy" ) ).isEmpty() );
    }

    @Test
    public void seedingAndSeededMarks() throws Exception
    {
        final PolicyQuery query = query( QueryType.SERVER, null );
        // A null location and a path that does not exist must both be refused with a message that
        // mentions "location".
        for( final File bad : new File[] { null, new File( folder(), "missing" ) } )
        {
            try
            {
                query.seedOwsmPoliciesAtFileStore( bad );
                fail();
            }
            catch( final Exception e )
            {
                assertTrue( e.getMessage().contains( "location" ) );
            }
        }
        final File store = folder();
        // isOwsmFileStoreRepositorySeeded is false before seeding and true after it. checkAndMark
        // then returns false because the folder is already marked.
        assertFalse( PolicyQuery.isOwsmFileStoreRepositorySeeded( store.getPath() ) );
        query.seedOwsmPoliciesAtFileStore( store );
        assertTrue( PolicyQuery.isOwsmFileStoreRepositorySeeded( store.getPath() ) );
        assertFalse( PolicyQuery.checkAndMarkOwsmFileStoreRepositoryAsSeeded( store.getPath() ) );

        final File marked = folder();
        // On an unmarked folder checkAndMark returns true and leaves the folder marked;
        // markOwsm... also returns true, and the folder then reads as seeded.
        assertTrue( PolicyQuery.checkAndMarkOwsmFileStoreRepositoryAsSeeded( marked.getPath() ) );
        assertTrue( PolicyQuery.markOwsmFileStoreRepositoryAsSeeded( marked.getPath() ) );
        assertTrue( PolicyQuery.isOwsmFileStoreRepositorySeeded( marked.getPath() ) );
    }

    @Test
    public void readOnlyStoreRefused() throws Exception
    {
        final File readOnly = new File( "/proc/sys" );
        // /proc/sys is a folder that cannot be written on Linux; where it is missing or writable,
        // Assume skips the test instead of failing it.
        Assume.assumeTrue( readOnly.isDirectory() && !readOnly.canWrite() );
        try
        {
            query( QueryType.SERVER, null ).seedOwsmPoliciesAtFileStore( readOnly );
            fail();
        }
        catch( final Exception e )
        {
            // Seeding into a location that cannot be written must fail with a message that
            // mentions "protected".
            assertTrue( e.getMessage().contains( "protected" ) );
        }
    }

    @Test
    public void mainSeedsAndPrintsEachType() throws Exception
    {
        final File store = folder();
        // main takes its store from the policy.store system property, which is set here and not
        // cleared afterwards.
        System.setProperty( "policy.store", store.getAbsolutePath() );
        final PrintStream err = System.err;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.err, so the stream is swapped for a buffer and put back in the
        // finally block even if main throws.
        System.setErr( new PrintStream( printed, true ) );
        try
        {
            PolicyQuery.main( new String[ 0 ] );
        }
        finally
        {
            System.setErr( err );
        }
        // One expected policy per type: security, management, MTOM, addressing and reliable
        // messaging.
        for( final String name : new String[] { "username_token_service", "log_service", "mtom_service", "addressing_service",
            "reliable_messaging_service" } )
        {
            assertTrue( printed.toString(), printed.toString().contains( "oracle/" + name + "_policy" ) );
        }
    }
}
