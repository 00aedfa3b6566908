// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): read from the project's .classpath.
package org.eclipse.jdt.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface IJavaElement extends IAdaptable
{
    int PACKAGE_FRAGMENT_ROOT = 3;
    int COMPILATION_UNIT = 5;
    int TYPE = 7;

    String getElementName();

    IJavaElement getAncestor( int ancestorType );

    IJavaProject getJavaProject();

    IResource getResource();

    IPath getPath();

    boolean exists();

    IResource getUnderlyingResource() throws JavaModelException;
}
