// Stand-in for OWSM's policy manager (oracle.wsm.policymanager): a store or server that cannot serve.
package oracle.wsm.policymanager;

public class PolicyManagerException extends Exception
{
    public PolicyManagerException(String message)
    {
        super(message);
    }

    public PolicyManagerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
