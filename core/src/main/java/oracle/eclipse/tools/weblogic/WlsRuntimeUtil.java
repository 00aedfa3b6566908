package oracle.eclipse.tools.weblogic;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;
import org.w3c.dom.NodeList;

/**
 * Finds the WebLogic runtime a project targets.
 */
public final class WlsRuntimeUtil
{
    private static final String FACETS_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml"; //$NON-NLS-1$

    private WlsRuntimeUtil()
    {
    }

    /**
     * The runtime the project's facets name, or null when none is named or known.
     */
    public static IRuntime getWlsRuntime( final IProject project )
    {
        final IFile facets = project.getFile( FACETS_FILE );
        if( !facets.exists() )
        {
            return null;
        }
        try
        {
            final NodeList runtimes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse( facets.getLocation().toFile() ).getElementsByTagName( "runtime" ); //$NON-NLS-1$
            for( int i = 0; i < runtimes.getLength(); i++ )
            {
                final String name = ((org.w3c.dom.Element) runtimes.item( i )).getAttribute( "name" ); //$NON-NLS-1$
                final IRuntime runtime = ServerCore.findRuntime( name );
                if( runtime != null )
                {
                    return runtime;
                }
            }
        }
        catch( final Exception e )
        {
            return null;
        }
        return null;
    }

    /**
     * The location of the project's WebLogic runtime (its wlserver folder), or null.
     */
    public static File getWlsRuntimePath( final IProject project )
    {
        final IRuntime runtime = getWlsRuntime( project );
        return runtime == null || runtime.getLocation() == null ? null : runtime.getLocation().toFile();
    }
}
