// Stand-in for Eclipse's org.eclipse.core.resources (the host IDE): a workspace on the file system.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface IContainer extends IResource
{
    IFolder getFolder( IPath path );

    IFile getFile( IPath path );

    IResource[] members() throws CoreException;

    IResource findMember( String name );
}
