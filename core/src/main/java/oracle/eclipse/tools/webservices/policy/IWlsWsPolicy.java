package oracle.eclipse.tools.webservices.policy;

/**
 * A WebLogic web-service policy attachment.
 */
public interface IWlsWsPolicy
{
    String getUri();

    /** inbound, outbound or both. */
    String getDirection();

    boolean getIsAttachToWsdl();

    boolean getIsCustomPolicy();
}
