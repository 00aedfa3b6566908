// Stand-in for Eclipse's org.eclipse.core.resources (the host IDE): a workspace on the file system.
package org.eclipse.core.resources;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFile extends IResource
{
    String getCharset() throws CoreException;

    InputStream getContents() throws CoreException;

    void create( InputStream source, boolean force, IProgressMonitor monitor ) throws CoreException;

    void setContents( InputStream source, boolean force, boolean keepHistory, IProgressMonitor monitor )
        throws CoreException;
}
