// Stand-in for Eclipse's org.eclipse.core.resources (the host IDE): a workspace on the file system.
package org.eclipse.core.resources;

public interface IProject extends IContainer
{
    IFolder getFolder( String name );

    IFile getFile( String name );
}
