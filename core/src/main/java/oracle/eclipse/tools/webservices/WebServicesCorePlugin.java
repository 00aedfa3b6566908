package oracle.eclipse.tools.webservices;

import oracle.eclipse.tools.weblogic.WlsRuntimeClassLoader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The web-services core plug-in. Starting it registers the adapter that hands out a project's
 * WebLogic runtime class loader.
 */
public class WebServicesCorePlugin
{
    public static final String PLUGIN_ID = "oracle.eclipse.tools.webservices"; //$NON-NLS-1$

    private static WebServicesCorePlugin plugin;

    /**
     * The started plug-in; the first call starts it, as the host does when it activates the
     * plug-in.
     */
    public static synchronized WebServicesCorePlugin getDefault()
    {
        if( plugin == null )
        {
            plugin = new WebServicesCorePlugin();
            plugin.start();
        }
        return plugin;
    }

    public void start()
    {
        WlsRuntimeClassLoader.registerAdapter();
    }

    public String getPluginId()
    {
        return PLUGIN_ID;
    }

    public static IStatus createStatus( final String message, final Throwable e )
    {
        final String msg = message != null ? message : e != null ? String.valueOf( e.getMessage() ) : ""; //$NON-NLS-1$
        return new Status( IStatus.ERROR, PLUGIN_ID, msg, e );
    }
}
