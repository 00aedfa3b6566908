// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): read from the project's .classpath.
package org.eclipse.jdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface IJavaProject extends IJavaElement
{
    IProject getProject();

    IType findType( String fullyQualifiedName ) throws JavaModelException;

    IClasspathEntry[] getResolvedClasspath( boolean ignoreUnresolvedEntry ) throws JavaModelException;

    IPath getOutputLocation() throws JavaModelException;
}
