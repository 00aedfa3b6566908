// Stand-in for Eclipse's org.eclipse.core.resources (the host IDE): a workspace on the file system,
// rooted at the system property osgi.instance.area (a path or a file: URL, as Eclipse's -data).
package org.eclipse.core.resources;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public final class ResourcesPlugin
{
    private ResourcesPlugin()
    {
    }

    /**
     * Reads osgi.instance.area on each call, so a change of the property moves the workspace.
     */
    public static IWorkspace getWorkspace()
    {
        final String area = System.getProperty( "osgi.instance.area" );
        File dir;

        if( area == null )
        {
            dir = new File( System.getProperty( "user.dir" ), "workspace" );
        }
        else if( area.startsWith( "file:" ) )
        {
            try
            {
                dir = new File( URI.create( area ) );
            }
            catch( IllegalArgumentException e )
            {
                // An unescaped or relative file: URL, as Eclipse's -data accepts.
                dir = new File( area.substring( "file:".length() ) );
            }
        }
        else
        {
            dir = new File( area );
        }

        return new Workspace( dir.getAbsoluteFile() );
    }

    private static final class Workspace implements IWorkspace
    {
        private final File dir;

        Workspace( final File dir )
        {
            this.dir = dir;
        }

        @Override
        public IWorkspaceRoot getRoot()
        {
            return new Res.RootRes( this.dir, Path.ROOT );
        }

        @Override
        public void run( final IWorkspaceRunnable action, final Object rule, final int flags,
                         final IProgressMonitor monitor ) throws CoreException
        {
            action.run( monitor );
        }
    }
}
