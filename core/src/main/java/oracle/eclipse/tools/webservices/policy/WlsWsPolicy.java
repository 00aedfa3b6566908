/*
 * Holds one WebLogic policy attachment: the URI, its direction and two flags, all fixed in the
 * constructor and only read back through the getters.
 */
package oracle.eclipse.tools.webservices.policy;

/**
 * A WebLogic policy by URI (policy:<file>), with its direction and flags.
 */
public class WlsWsPolicy implements IWlsWsPolicy
{
    private final String uri;
    private final String direction;
    private final boolean attachToWsdl;
    private final boolean customPolicy;

    public WlsWsPolicy( final String uri, final String direction, final boolean attachToWsdl )
    {
        // The three-argument form marks the policy as not custom, so only callers that pass true
        // to the four-argument constructor get a custom policy.
        this( uri, direction, attachToWsdl, false );
    }

    public WlsWsPolicy( final String uri, final String direction, final boolean attachToWsdl, final boolean customPolicy )
    {
        this.uri = uri;
        this.direction = direction;
        this.attachToWsdl = attachToWsdl;
        this.customPolicy = customPolicy;
    }

    public String getUri()
    {
        return this.uri;
    }

    public String getDirection()
    {
        return this.direction;
    }

    public boolean getIsAttachToWsdl()
    {
        return this.attachToWsdl;
    }

    public boolean getIsCustomPolicy()
    {
        return this.customPolicy;
    }
}
