/*
 * An implementation ties one WebServiceProject to a build that can fail with a workspace error, an
 * invalid service or a compile error.
 */
package oracle.eclipse.tools.webservices.compiler;

import oracle.eclipse.tools.webservices.WebServiceProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builds the web-service output of a web project.
 */
public interface WebServiceProjectCompiler
{
    WebServiceProject getWebServiceProject();

    void build( IProgressMonitor monitor ) throws CoreException, InvalidWebServiceException, CompilationException;
}
