package oracle.eclipse.tools.webservices.compiler;

/**
 * A port of a web service and the URI it is served at.
 */
public class PortInfo
{
    private final String serviceUri;

    public PortInfo( final String serviceUri )
    {
        this.serviceUri = serviceUri;
    }

    public String getServiceUri()
    {
        return this.serviceUri;
    }
}
