// Stand-in for OWSM's policy model (oracle.wsm.policy.model): a group of properties in bindings.
package oracle.wsm.policy.model;

import java.util.List;

public interface IConfig
{
    enum CONFIG_TYPE_ENUM
    {
        standard, custom
    }

    CONFIG_TYPE_ENUM getConfigType();

    List<IProperty> getProperties();
}
