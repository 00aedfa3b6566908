// Stand-in for OWSM's policy manager (oracle.wsm.policymanager): queries of a policy store.
package oracle.wsm.policymanager;

import java.util.List;
import java.util.Map;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.validation.IValidationError;

public interface IQueryService
{
    /** The store's policies whose attachTo is in the list, of the category unless it is null. */
    List<IPolicy> getPoliciesByAttachTo(String category, List<String> attachTo)
        throws PolicyManagerException;

    /** The errors of each subject's attached policies: an entry per subject. */
    Map<IPolicySubject, List<IValidationError>> validatePolicySubjects(
        Map<IPolicySubject, List<IPolicyReference>> subjects) throws PolicyManagerException;
}
