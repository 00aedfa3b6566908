// Stand-in for OWSM's validation (oracle.wsm.policy.validation): one breach found in an attachment.
package oracle.wsm.policy.validation;

public interface IValidationError
{
    String getErrorMessage();
}
