// Stand-in for OWSM's policy constants (oracle.wsm.policy.constants): the attachTo values.
package oracle.wsm.policy.constants;

public final class PolicyConstants
{
    public enum ATTACHTO_ENUM
    {
        BINDING_SERVER("binding.server"), BINDING_CLIENT("binding.client");

        private final String _value;

        ATTACHTO_ENUM(String value)
        {
            _value = value;
        }

        public String value()
        {
            return _value;
        }
    }

    private PolicyConstants()
    {
    }
}
