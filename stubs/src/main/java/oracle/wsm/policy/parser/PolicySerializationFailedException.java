// Stand-in for OWSM's policy parser (oracle.wsm.policy.parser): a policy that cannot be written.
package oracle.wsm.policy.parser;

public class PolicySerializationFailedException extends Exception
{
    public PolicySerializationFailedException(String message)
    {
        super(message);
    }

    public PolicySerializationFailedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
