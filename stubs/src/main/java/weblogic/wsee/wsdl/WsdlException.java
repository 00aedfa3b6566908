// Stand-in for WebLogic's JWS tools (weblogic.wsee.wsdl): a WSDL that cannot be read.
package weblogic.wsee.wsdl;

public class WsdlException extends Exception
{
    public WsdlException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
