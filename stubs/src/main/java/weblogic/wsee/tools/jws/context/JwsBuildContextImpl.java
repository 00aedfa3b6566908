// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.jws.context): the state one build shares:
// its loggers, its class path and whether an error was logged.
package weblogic.wsee.tools.jws.context;

import java.util.ArrayList;
import java.util.List;

import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.LogEvent;
import weblogic.wsee.tools.logging.Logger;

public class JwsBuildContextImpl
{
    public interface ClassLoaderFactory
    {
        ClassLoader newInstance(String[] classpath);
    }

    private final List<Logger> loggers = new ArrayList<Logger>();
    private String[] classpath;
    private ClassLoaderFactory classLoaderFactory;
    private boolean inError;

    /** Adds a logger; a null logger (no receiver) is ignored. */
    public void addLogger(Logger logger)
    {
        if (logger != null)
            loggers.add(logger);
    }

    public void setClasspath(String[] classpath, ClassLoaderFactory factory)
    {
        this.classpath = classpath;
        this.classLoaderFactory = factory;
    }

    /** Sends the event to every logger; an ERROR or worse puts the build in error. */
    public void log(EventLevel level, LogEvent event)
    {
        if (level.compareTo(EventLevel.ERROR) >= 0)
            inError = true;
        for (Logger logger : loggers)
            logger.log(level, event);
    }

    public boolean isInError()
    {
        return inError;
    }
}
