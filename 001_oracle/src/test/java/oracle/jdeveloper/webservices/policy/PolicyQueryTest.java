/*
 * Adds checks that only this module's PolicyQuery gets, on top of the inherited cases. It looks up
 * compatible client policies from ECHO_WSDL, both by URL and from a parsed Definition, and
 * validates policy combinations by name. It also reads Policy details and config overrides,
 * queries a remote server whose store comes from a system property, and exercises WlsPolicyModel
 * and URLFactory on their own. Most tests work on a store made by seededStore, which any query
 * type can then use.
 */
package oracle.jdeveloper.webservices.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.wsdl.factory.WSDLFactory;

import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.policy.IOWSMWsPolicy;
import oracle.eclipse.tools.webservices.policy.IWlsWsPolicy;
import oracle.eclipse.tools.webservices.policy.PolicyType;
import oracle.eclipse.tools.webservices.policy.QueryType;
import oracle.wsm.policy.model.IPolicy;

import org.eclipse.wst.server.core.ServerCore;
import org.junit.Test;

/**
 * 001_oracle's PolicyQuery, with the jobs only it is tested for: compatible client policies,
 * validation, remote servers, and the Policy, WlsPolicyModel and URLFactory it rests on.
 */
public class PolicyQueryTest extends PolicyQueryCases
{
    /**
     * The same named logger the runtime writes to; remoteServerOnThisMachine attaches a counting
     * handler to it.
     */
    private final Logger log = Logger.getLogger( WebServicesCorePlugin.PLUGIN_ID );

    /**
     * Seeds a new temporary folder through a SERVER query that has no store path, then returns the
     * folder so that server and client queries can both be pointed at it.
     */
    private File seededStore() throws Exception
    {
        final File store = folder();
        query( QueryType.SERVER, null ).seedOwsmPoliciesAtFileStore( store );
        return store;
    }

    @Test
    public void compatibleClientPolicies() throws Exception
    {
        final File wsdl = this.ws.write( "Echo.wsdl", ECHO_WSDL );
        final PolicyQuery query = query( QueryType.CLIENT, seededStore() );
        final String url = wsdl.toURI().toString();

        // Keys are category names and values are the client policies matching the service policies
        // referenced in the WSDL. Username-token service maps to username-token client, and log
        // service maps to log client.
        final Map<String, List<IOWSMWsPolicy>> byType = query.getCompatibleClientPolicies( url, ECHO, "EchoPort" );
        assertEquals( Arrays.asList( "oracle/username_token_client_policy" ), names( byType.get( "security" ) ) );
        assertEquals( Arrays.asList( "oracle/log_client_policy" ), names( byType.get( "management" ) ) );
        // Passing a parsed Definition instead of the URL must give the same categories.
        assertEquals( byType.keySet(), query.getCompatibleClientPolicies(
            WSDLFactory.newInstance().newWSDLReader().readWSDL( url ), ECHO, "EchoPort" ).keySet() );
        assertEquals( Arrays.asList( "oracle/log_client_policy" ),
            names( query.getCompatibleClientPoliciesFor( url, ECHO, "EchoPort", "management" ) ) );
    }

    @Test
    public void validationByName() throws Exception
    {
        final PolicyQuery query = query( QueryType.SERVER, seededStore() );
        // Two security policies together are reported, while one security policy plus one
        // management policy pass with an empty result.
        assertFalse( query.validatePoliciesFromName(
            Arrays.asList( "oracle/username_token_service_policy", "oracle/x509_token_service_policy" ) ).isEmpty() );
        assertTrue( query.validatePoliciesFromName(
            Arrays.asList( "oracle/username_token_service_policy", "oracle/log_service_policy" ) ).isEmpty() );
    }

    @Test
    public void policyDetailsAndOverrides() throws Exception
    {
        final File store = seededStore();
        // The first SECURITY server policy has exactly one override, allowed.roles, and it is
        // optional.
        final Policy service = (Policy) query( QueryType.SERVER, store ).getOWSMPoliciesForType( PolicyType.SECURITY ).get( 0 );
        assertEquals( "allowed.roles", service.getConfigOverrideProperties().get( 0 ).getName() );
        assertFalse( service.getConfigOverrideProperties().get( 0 ).isRequired() );
        assertEquals( 1, service.getConfigOverrideProperties().size() );

        final List<IOWSMWsPolicy> client = query( QueryType.CLIENT, store ).getOWSMPoliciesForType( PolicyType.SECURITY );
        final Policy token = (Policy) client.get( 0 );
        assertEquals( "security", token.getType() );
        assertTrue( token.getDescription().length() > 0 );
        assertTrue( token.getXMLString().contains( "oracle/username_token_client_policy" ) );
        final List<PolicyQuery.ConfigOverrideProperty> overrides = token.getConfigOverrideProperties();
        assertEquals( 1, overrides.size() );
        // On the client side, the username-token policy's only override, credential.key, is
        // required.
        assertTrue( overrides.get( 0 ).isRequired() );
        assertEquals( "credential.key", overrides.get( 0 ).getName() );

        final List<IPolicy> remote = Arrays.asList( token.getRemoteObject() );
        // getPoliciesFrom accepts either a list of remote IPolicy objects or a source that hands
        // back a map of them, and both must give back a policy equal to token.
        assertEquals( Arrays.asList( token ), PolicyQuery.getPoliciesFrom( remote ) );
        assertEquals( Arrays.asList( token ), PolicyQuery.getPoliciesFrom( () -> Collections.singletonMap( "k", token.getRemoteObject() ) ) );
        // A Policy built from a name alone has no override properties.
        assertEquals( 0, new Policy( "plain" ).getConfigOverrideProperties().size() );
    }

    @Test
    public void remoteServerOnThisMachine() throws Exception
    {
        // The server points at localhost port 7001; the oracle.wsm.remote.store property makes the
        // remote lookup read from a locally seeded folder. The query has no QueryType set and
        // returns client policy names.
        final WeblogicServer server = new WeblogicServer( () -> ServerCore.findRuntime( "wls" ), "localhost", 7001, false,
            "weblogic", "secret", true );
        System.setProperty( "oracle.wsm.remote.store", seededStore().getAbsolutePath() );
        final PolicyQuery query = new PolicyQuery();
        query.setRemoteWeblogicServer( server );
        assertEquals( Arrays.asList( "oracle/username_token_client_policy", "oracle/x509_token_client_policy" ),
            names( query.getOWSMPoliciesForType( PolicyType.SECURITY ) ) );

        // Once the property is cleared the remote lookup gets no answer. The handler is attached
        // only after that, so it counts the failed lookup's log record, and exactly one is
        // expected.
        System.clearProperty( "oracle.wsm.remote.store" );
        final int[] logged = new int[ 1 ];
        this.log.addHandler( new Handler()
        {
            public void publish( final LogRecord record )
            {
                logged[ 0 ]++;
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        } );
        final PolicyQuery unanswered = new PolicyQuery();
        unanswered.setRemoteWeblogicServer( server );
        assertTrue( unanswered.getOWSMPoliciesForType( PolicyType.SECURITY ).isEmpty() );
        assertEquals( 1, logged[ 0 ] );
    }

    @Test
    public void wlsPolicyModel()
    {
        final WlsPolicyModel model = new WlsPolicyModel();
        model.addPolicy( "policy:A.xml", "inbound", true );
        // The fourth argument marks B as a custom policy, which getIsCustomPolicy reports.
        model.addPolicy( "policy:B.xml", "outbound", false, true );
        // Adding A again replaces its direction with "both" but keeps its first position, so the
        // model still holds two policies.
        model.addPolicy( "policy:A.xml", "both", false );
        final List<IWlsWsPolicy> policies = model.getPolicies();
        assertEquals( 2, policies.size() );
        assertEquals( "policy:A.xml", policies.get( 0 ).getUri() );
        assertEquals( "both", policies.get( 0 ).getDirection() );
        assertTrue( policies.get( 1 ).getIsCustomPolicy() );
        // The map goes from URI to direction.
        assertEquals( "outbound", model.getPoliciesAsMap().get( "policy:B.xml" ) );
        model.removePolicy( "policy:A.xml" );
        // Once A is removed, getDirection still answers, with the capitalised "Both".
        assertEquals( "Both", model.getDirection( "policy:A.xml" ) );
        model.removeAllPolicies();
        assertTrue( model.getPolicies().isEmpty() );
    }

    @Test
    public void urls() throws Exception
    {
        // A trailing slash is added to folder URLs, backslashes become slashes, and a drive letter
        // gets a leading slash, so C:\x\y becomes file:/C:/x/y/.
        assertEquals( "file:/a/b/", URLFactory.newDirURL( "/a/b" ).toExternalForm() );
        assertEquals( "file:/C:/x/y/", URLFactory.newDirURL( "C:\\x\\y" ).toExternalForm() );
        final URL base = URLFactory.newURL( "http://h:8/a/b/" );
        assertEquals( "http://h:8/a/d.xsd", URLFactory.newURL( base, "../d.xsd" ).toExternalForm() );
        assertEquals( "http://h:9/a/b/", URLFactory.replacePortPart( base, 9 ).toExternalForm() );
    }
}
