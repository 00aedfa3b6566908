// Stand-in for OWSM's policy model (oracle.wsm.policy.model): a reference to a policy by name.
package oracle.wsm.policy.model;

public interface IPolicyReference
{
    String getURI();

    boolean isEnabled();
}
