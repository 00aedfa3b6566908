// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools): a failed web-service build step.
package weblogic.wsee.tools;

public class WsBuildException extends Exception
{
    public WsBuildException(String message)
    {
        super(message);
    }

    public WsBuildException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
