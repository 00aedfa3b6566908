// Stand-in for OWSM's policy model (oracle.wsm.policy.model): a policy file that does not fit the model.
package oracle.wsm.policy.model;

public class PolicyModelException extends Exception
{
    public PolicyModelException(String message)
    {
        super(message);
    }

    public PolicyModelException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
