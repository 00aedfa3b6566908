/*
 * Declares what a runtime answers about policies: WebLogic policies for a project, OWSM policies
 * by category, client policies compatible with a WSDL port, and checks of policy names. The
 * setters configure the query before it is asked. The command-line host sets the store path, and
 * the query type where it matters, before it asks for OWSM policies, or it sets a remote server
 * instead.
 */
package oracle.eclipse.tools.webservices.policy;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.server.core.IRuntime;

/**
 * Lists the WebLogic and OWSM policies a runtime offers to a project's web services.
 */
public interface IPolicyQuery
{
    /** The name part that marks WS-SecurityPolicy 1.2 (2007) WebLogic policies. */
    String WSSP_2007 = "Wssp1.2-2007"; //$NON-NLS-1$

    void setRuntime( IRuntime runtime );

    void setQueryType( QueryType queryType );

    void setStorePath( String path );

    void setRemoteWeblogicServer( WeblogicServer weblogic );

    List<IWlsWsPolicy> getWlsPolicies( IProject project ) throws MalformedURLException;

    List<IOWSMWsPolicy> getOWSMPoliciesForType( PolicyType type );

    boolean isOWSMPoliciesCachedFor( PolicyType type );

    void seedOwsmPoliciesAtFileStore( File storeLocation ) throws Exception;

    /**
     * Results are keyed by string, and the host prints each key followed by its policies.
     */
    Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies( String wsdlUrl, QName service, String portName );

    Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies( Definition wsdl, QName service, String portName );

    List<IOWSMWsPolicy> getCompatibleClientPoliciesFor( String wsdlUrl, QName service, String portName, String type );

    Collection<String> validatePoliciesFromName( List<String> policyNames );
}
