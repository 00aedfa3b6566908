// Stand-in for OWSM's policy registry (oracle.wsm.policy.util): policies by name.
package oracle.wsm.policy.util;

import java.util.Map;

import oracle.wsm.policy.model.IPolicy;

public interface IPolicyRegistry
{
    Map<String, IPolicy> getEntries();
}
