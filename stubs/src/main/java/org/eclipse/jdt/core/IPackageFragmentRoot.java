// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): read from the project's .classpath.
package org.eclipse.jdt.core;

public interface IPackageFragmentRoot extends IJavaElement
{
    int K_SOURCE = 1;
    int K_BINARY = 2;

    int getKind() throws JavaModelException;

    boolean isArchive();
}
