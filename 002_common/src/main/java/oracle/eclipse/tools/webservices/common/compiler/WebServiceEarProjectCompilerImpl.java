package oracle.eclipse.tools.webservices.common.compiler;

import oracle.eclipse.tools.webservices.compiler.WebServiceEarProjectCompiler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Global build of a web service enabled EAR file 
 *
 */
public class WebServiceEarProjectCompilerImpl implements WebServiceEarProjectCompiler
{
    
	public WebServiceEarProjectCompilerImpl(IProject earProject) 
	{
		// TODO - none of this stuff is implemented
	}
	
	/*
	 * @see oracle.eclipse.tools.webservices.compiler.WebServiceEarProjectCompiler#build(IProgressMonitor)
	 */
	public void build(IProgressMonitor monitor)
		throws CoreException
	{
	
	}
}
