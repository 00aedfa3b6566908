/*
 * Every public method hands off to the private log method, which passes a level, a message and an
 * optional Throwable to the java.util.logging Logger named by the plug-in's id. The public methods
 * differ only in level and in whether a Throwable is given. Those that take a Throwable use its
 * localized message as the text.
 */
package oracle.eclipse.tools.common.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.eclipse.tools.webservices.WebServicesCorePlugin;

/**
 * Logs a plug-in's messages through java.util.logging, under the plug-in's id.
 */
public final class LoggingService
{
    private LoggingService()
    {
    }

    private static void log( final WebServicesCorePlugin plugin, final Level level, final String msg, final Throwable t )
    {
        // Loggers are looked up by name, so all messages of one plug-in go to the same logger. A
        // null Throwable logs the message alone.
        Logger.getLogger( plugin.getPluginId() ).log( level, msg, t );
    }

    public static void logException( final WebServicesCorePlugin plugin, final Throwable t )
    {
        log( plugin, Level.SEVERE, t.getLocalizedMessage(), t );
    }

    public static void logFatal( final WebServicesCorePlugin plugin, final Throwable t )
    {
        log( plugin, Level.SEVERE, t.getLocalizedMessage(), t );
    }

    public static void logFatal( final WebServicesCorePlugin plugin, final String msg )
    {
        log( plugin, Level.SEVERE, msg, null );
    }

    public static void logError( final WebServicesCorePlugin plugin, final String msg )
    {
        log( plugin, Level.SEVERE, msg, null );
    }

    public static void logWarning( final WebServicesCorePlugin plugin, final String msg )
    {
        log( plugin, Level.WARNING, msg, null );
    }

    public static void logInfo( final WebServicesCorePlugin plugin, final String msg )
    {
        log( plugin, Level.INFO, msg, null );
    }

    public static void logDebug( final WebServicesCorePlugin plugin, final String msg )
    {
        log( plugin, Level.FINE, msg, null );
    }
}
