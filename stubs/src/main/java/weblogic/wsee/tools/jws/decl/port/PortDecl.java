// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.jws.decl.port): a declared port of a service.
package weblogic.wsee.tools.jws.decl.port;

public interface PortDecl
{
    String getServiceUri();

    String getPortName();
}
