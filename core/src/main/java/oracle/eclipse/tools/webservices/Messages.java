/*
 * Holds one public static String per message key; when the class loads, its static block has NLS
 * fill each field from the bundle entry of the same name.
 */
package oracle.eclipse.tools.webservices;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's translatable texts, read from messages.properties beside this class.
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.webservices.messages"; //$NON-NLS-1$

    public static String web_service_project_compiler_error_generic;
    public static String web_service_compiler_error_build;
    public static String no_runtime_set;
    public static String fatal_err_msg;
    public static String error_msg;

    static
    {
        NLS.initializeMessages( BUNDLE_NAME, Messages.class );
    }

    private Messages()
    {
    }
}
