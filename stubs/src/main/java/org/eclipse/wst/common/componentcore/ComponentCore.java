// Stand-in for Eclipse WTP's org.eclipse.wst.common.componentcore (the host IDE): a project's
// component root folder is its EarContent folder when there is one, else its WebContent folder.
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;

public final class ComponentCore
{
    private ComponentCore()
    {
    }

    /**
     * The component of an existing project, else null.
     */
    public static IVirtualComponent createComponent( final IProject project )
    {
        if( project == null || !project.exists() )
        {
            return null;
        }
        final IFolder earContent = project.getFolder( "EarContent" );
        final IFolder root = earContent.exists() ? earContent : project.getFolder( "WebContent" );
        final IVirtualFolder rootFolder = path ->
        {
            final IFile file = root.getFile( new Path( path ) );

            return () -> file;
        };

        return () -> rootFolder;
    }
}
