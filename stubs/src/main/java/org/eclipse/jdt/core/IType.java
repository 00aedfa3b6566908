// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): read from the project's .classpath.
package org.eclipse.jdt.core;

public interface IType extends IJavaElement
{
    String getFullyQualifiedName();

    ICompilationUnit getCompilationUnit();

    boolean isBinary();
}
