// Stand-in for Eclipse's org.eclipse.core.resources (the host IDE): a workspace on the file system.
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IResource extends IAdaptable
{
    int FILE = 1;
    int FOLDER = 2;
    int PROJECT = 4;
    int ROOT = 8;

    int DEPTH_INFINITE = 2;
    int FORCE = 1;

    String getName();

    int getType();

    boolean exists();

    IProject getProject();

    IContainer getParent();

    IPath getFullPath();

    IPath getLocation();

    URI getLocationURI();

    void accept( IResourceVisitor visitor ) throws CoreException;

    void delete( boolean force, IProgressMonitor monitor ) throws CoreException;

    void touch( IProgressMonitor monitor ) throws CoreException;

    void refreshLocal( int depth, IProgressMonitor monitor ) throws CoreException;
}
