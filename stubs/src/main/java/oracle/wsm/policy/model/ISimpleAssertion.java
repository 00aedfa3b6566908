// Stand-in for OWSM's policy model (oracle.wsm.policy.model): a simple or scenario assertion.
package oracle.wsm.policy.model;

public interface ISimpleAssertion
{
    /** The assertion's bindings, or null when it has none. */
    IAssertionBindings getBindings();
}
