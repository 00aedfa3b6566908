// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.logging): event levels in rising severity.
package weblogic.wsee.tools.logging;

public enum EventLevel
{
    DEBUG, VERBOSE, INFO, WARNING, ERROR, FATAL
}
