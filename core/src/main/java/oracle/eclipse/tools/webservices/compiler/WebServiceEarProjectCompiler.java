package oracle.eclipse.tools.webservices.compiler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builds an EAR project that holds web services.
 */
public interface WebServiceEarProjectCompiler
{
    void build( IProgressMonitor monitor ) throws CoreException;
}
