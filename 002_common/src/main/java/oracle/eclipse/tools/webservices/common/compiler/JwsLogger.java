/*
 * Implements the WebLogic tools Logger by forwarding every event to the plugin's LoggingService at
 * the matching severity. It also keeps fatal and error messages, so a caller can fetch them as one
 * string after a run. Events that carry a source URI get the file and line appended through the
 * small SourcePosition wrapper. The lists only grow and are never cleared, so messages from
 * earlier calls on the same instance stay in getAllErrMsgs.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import java.io.File;
import java.util.ArrayList;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webservices.Messages;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;

import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.LogEvent;
import weblogic.wsee.tools.logging.Logger;

/**
 * Simple logger
 */
public class JwsLogger implements Logger {

    /**
     * Formatted messages at FATAL level or above, kept in arrival order; read only by
     * getAllErrMsgs.
     */
    private ArrayList<String> fatalErrMsgs = new ArrayList<String>();
    private ArrayList<String> errorMsgs = new ArrayList<String>();

    public JwsLogger() {
    }

    public void log( EventLevel lvl, LogEvent e ) {

        SourcePosition pos = null;
        String message = e.getText();

        if (e.getSourceURI() != null) {
            pos = new SourcePosition(e);
        }

        // Any level comparing at or above FATAL counts as fatal, while ERROR, WARNING and INFO
        // must match exactly; every other level falls through to debug output.
        if (lvl.compareTo(EventLevel.FATAL) >= 0)
            logFatal( pos, message );
        else if (lvl.compareTo(EventLevel.ERROR) == 0)
            logError( pos, message );
        else if (lvl.compareTo(EventLevel.WARNING) == 0)
            logWarning( pos, message );
        else if (lvl.compareTo(EventLevel.INFO) == 0)
            logInfo( pos, message );
        else
            printDebug( pos, message );
    }

    /**
     * Uses the same level mapping as the event variant, but plain messages never carry a source
     * position.
     */
    public void log( EventLevel lvl, String message ) {
        if( lvl.compareTo(EventLevel.FATAL) >= 0 )
            logFatal( null, message );
        else if( lvl.compareTo( EventLevel.ERROR ) == 0 )
            logError( null, message );
        else if( lvl.compareTo( EventLevel.WARNING ) == 0 )
            logWarning( null, message );
        else if( lvl.compareTo( EventLevel.INFO ) == 0)
            logInfo( null, message );
        else
            printDebug( null, message );
    }

    /**
     * Puts each group after its header text, fatal messages first and then errors. numErrs runs
     * across both groups, so when fatal messages exist, the first error is preceded by a newline
     * placed after the error header. When nothing was recorded the result is null, not an empty
     * string.
     */
    public String getAllErrMsgs() {
        StringBuffer msg = new StringBuffer();
        int numErrs = 0;
        if( fatalErrMsgs.size() > 0 ) {
            msg.append( Messages.fatal_err_msg );
            for( String err : fatalErrMsgs ) {
                if ( numErrs++ > 0 )
                    msg.append( '\n' );
                msg.append( err );
            }
        }
        if( errorMsgs.size() > 0 ) {
            msg.append( Messages.error_msg );
            for( String err : errorMsgs ) {
                if ( numErrs++ > 0 )
                    msg.append( '\n' );
                msg.append( err );
            }
        }
        return msg.length() > 0 ? msg.toString() : null;
    }

    private void logFatal(SourcePosition pos, String message) {
        String msg = format(pos, message);
        LoggingService.logFatal(WebServicesCorePlugin.getDefault(), msg);
        fatalErrMsgs.add(msg);
    }

    private void logError(SourcePosition pos, String message) {
        String msg = format(pos, message);
        LoggingService.logError(WebServicesCorePlugin.getDefault(), msg);
        errorMsgs.add(msg);
    }

    /**
     * Warnings and info messages are only forwarded to the log and are not kept for getAllErrMsgs.
     */
    private void logWarning(SourcePosition pos, String message) {
        String msg = format(pos, message);
        LoggingService.logWarning(WebServicesCorePlugin.getDefault(), msg );
    }

    private void logInfo(SourcePosition pos, String message) {
        String msg = format(pos, message);
        LoggingService.logInfo(WebServicesCorePlugin.getDefault(), msg );
    }

    private void printDebug(SourcePosition pos, String message) {
        LoggingService.logDebug(WebServicesCorePlugin.getDefault(), format( pos, message ));
    }


    private static String format( SourcePosition pos, String msg ) {
        if (pos == null) {
            return msg;
        }
        else {
            return msg + " (" + pos.file() + ", line " + pos.line() + ')' ;
        }
    }

    /**
     * Reads the file and line from the wrapped LogEvent on demand. log creates it only when the
     * source URI is non-null; new File(URI) accepts only absolute file URIs, so any other URI, such
     * as one inside an archive, is shown by its text.
     */
    private static class SourcePosition {

        private LogEvent logEvent = null;

        public SourcePosition(LogEvent logEvent) {
            this.logEvent = logEvent;
        }

        public File file() {
            try {
                return new File(logEvent.getSourceURI());
            } catch (IllegalArgumentException e) {
                return new File(logEvent.getSourceURI().toString());
            }
        }

        public int line() {
            return logEvent.getLine();
        }

        public int column() {
            return logEvent.getColumn();
        }
    }
}
