// Stand-in for OWSM's policy model (oracle.wsm.policy.model): the configs of an assertion.
package oracle.wsm.policy.model;

import java.util.List;

public interface IAssertionBindings
{
    List<IConfig> getConfigs();
}
