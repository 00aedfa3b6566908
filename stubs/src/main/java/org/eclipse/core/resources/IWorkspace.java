// Stand-in for Eclipse's org.eclipse.core.resources (the host IDE): a workspace on the file system.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkspace
{
    int AVOID_UPDATE = 1;

    IWorkspaceRoot getRoot();

    void run( IWorkspaceRunnable action, Object rule, int flags, IProgressMonitor monitor ) throws CoreException;
}
