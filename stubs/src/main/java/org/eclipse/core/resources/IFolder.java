// Stand-in for Eclipse's org.eclipse.core.resources (the host IDE): a workspace on the file system.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFolder extends IContainer
{
    void create( boolean force, boolean local, IProgressMonitor monitor ) throws CoreException;

    IFolder getFolder( String name );

    IFile getFile( String name );
}
