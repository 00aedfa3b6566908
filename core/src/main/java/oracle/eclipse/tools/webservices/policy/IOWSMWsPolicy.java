package oracle.eclipse.tools.webservices.policy;

/**
 * An OWSM web-service policy.
 */
public interface IOWSMWsPolicy
{
    String getName();

    /** The policy's category, as a PolicyType name. */
    String getType();

    String getDescription();

    String getXMLString();
}
