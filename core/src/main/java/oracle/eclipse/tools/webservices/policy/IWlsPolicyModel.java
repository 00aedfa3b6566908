package oracle.eclipse.tools.webservices.policy;

import java.util.List;
import java.util.Map;

/**
 * The WebLogic policies attached to a service, with their directions.
 */
public interface IWlsPolicyModel
{
    List<IWlsWsPolicy> getPolicies();

    Map<String, String> getPoliciesAsMap();

    void addPolicy( String uri, String direction, boolean attachToWsdl );

    void removePolicy( String uri );
}
