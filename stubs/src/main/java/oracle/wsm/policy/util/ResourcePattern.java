// Stand-in for OWSM's resource pattern (oracle.wsm.policy.util): the pattern of all services or clients.
package oracle.wsm.policy.util;

public class ResourcePattern
{
    public enum SubjectType
    {
        WS_SERVICE, WS_CLIENT
    }

    private final SubjectType _type;

    public ResourcePattern(SubjectType type)
    {
        _type = type;
    }

    /** E.g. "ws-service/*": every subject of the type. */
    public String getResourcePattern()
    {
        return _type.name().toLowerCase().replace('_', '-') + "/*";
    }
}
