// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.jws.decl.port): a port whose service URI
// can be changed.
package weblogic.wsee.tools.jws.decl.port;

public class Port implements PortDecl
{
    private final String portName;
    private String serviceUri;

    public Port(String portName, String serviceUri)
    {
        this.portName = portName;
        this.serviceUri = serviceUri;
    }

    public String getServiceUri()
    {
        return serviceUri;
    }

    public void setServiceUri(String serviceUri)
    {
        this.serviceUri = serviceUri;
    }

    public String getPortName()
    {
        return portName;
    }
}
