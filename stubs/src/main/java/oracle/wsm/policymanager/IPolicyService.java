// Stand-in for OWSM's policy manager (oracle.wsm.policymanager): client policies for a WSDL port.
package oracle.wsm.policymanager;

import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IPolicy;

public interface IPolicyService
{
    /** By category, the client policies that fit the policies the port references. */
    Map<String, List<IPolicy>> getCompatibleClientPolicies(String wsdlUrl, QName service,
        String port) throws PolicyManagerException;

    Map<String, List<IPolicy>> getCompatibleClientPolicies(Definition wsdl, QName service,
        String port) throws PolicyManagerException;

    /** The compatible client policies of one category. */
    List<IPolicy> getCompatibleClientPolicies(String wsdlUrl, QName service, String port,
        String category) throws PolicyManagerException;
}
