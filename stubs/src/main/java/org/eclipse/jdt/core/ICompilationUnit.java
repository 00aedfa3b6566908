// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): read from the project's .classpath.
package org.eclipse.jdt.core;

public interface ICompilationUnit extends IJavaElement
{
    IType findPrimaryType();
}
