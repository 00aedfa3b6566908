// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): read from the project's .classpath.
package org.eclipse.jdt.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class JavaModelException extends CoreException
{
    private static final long serialVersionUID = 1L;

    public JavaModelException( final Throwable e, final int code )
    {
        super( new Status( IStatus.ERROR, "org.eclipse.jdt.core", code, String.valueOf( e.getMessage() ), e ) );
    }
}
