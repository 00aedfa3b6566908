// Stand-in for OWSM's policy model (oracle.wsm.policy.model): a policy read from the file store.
package oracle.wsm.policy.model;

import java.util.Locale;

public interface IPolicy
{
    String getPolicyName();

    /** The policy file's path in the store, with '/' and without ".xml". */
    String getPolicyId();

    String getCategory();

    String getAttachTo();

    String getDescription(Locale locale);

    /** A reference to this policy by its name; a disabled one is left out of validation. */
    IPolicyReference createRemotePolicyReference(boolean disabled);
}
