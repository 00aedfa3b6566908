// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): read from the project's .classpath.
package org.eclipse.jdt.core;

import org.eclipse.core.runtime.IPath;

public interface IClasspathEntry
{
    int CPE_LIBRARY = 1;
    int CPE_SOURCE = 3;

    int getEntryKind();

    IPath getPath();
}
