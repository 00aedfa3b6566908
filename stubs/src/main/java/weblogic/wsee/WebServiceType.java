// Stand-in for WebLogic's JWS tools (weblogic.wsee): the kinds of web service a JWS class can be.
package weblogic.wsee;

public enum WebServiceType
{
    JAXWS, JAXRPC
}
