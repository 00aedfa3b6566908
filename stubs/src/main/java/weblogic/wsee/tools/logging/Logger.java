// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.logging): a receiver of build messages.
package weblogic.wsee.tools.logging;

public interface Logger
{
    void log(EventLevel level, LogEvent event);

    void log(EventLevel level, String message);
}
