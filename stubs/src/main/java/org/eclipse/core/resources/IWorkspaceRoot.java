// Stand-in for Eclipse's org.eclipse.core.resources (the host IDE): a workspace on the file system.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IWorkspaceRoot extends IContainer
{
    IProject getProject( String name );

    IProject[] getProjects();

    IFile[] findFilesForLocation( IPath location );
}
