/*
 * Builds a web service project by preparing its output folders and copying its WSDL and policy
 * folders from the input WEB-INF into the output tree. build runs this work as one workspace
 * operation. A WebServicesException becomes a CoreException, while InvalidWebServiceException and
 * CompilationException are caught inside the runnable, held and rethrown once the workspace run
 * returns. Each copy step deletes its destination first, so the output holds only what the current
 * input provides. Each WSDL file is then parsed and written back by name under the destination,
 * and parse or write failures are logged to a JwsLogger instead of being thrown.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import oracle.eclipse.tools.common.util.fileio.FileUtil;
import oracle.eclipse.tools.webservices.Messages;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.compiler.CompilationException;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;
import oracle.eclipse.tools.webservices.compiler.WebServiceProjectCompiler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlException;
import weblogic.wsee.wsdl.WsdlFactory;

/**
 * Implementation of the build logic for a Web Service project.
 * 
 * 
 */
public class WebServiceProjectCompilerImpl implements WebServiceProjectCompiler
{
	private WebServiceProject wsProject;

	public WebServiceProjectCompilerImpl(WebServiceProject wsProject)
	{
		this.wsProject = wsProject;
	}

	public WebServiceProject getWebServiceProject()
	{
		return this.wsProject;
	}

	/*
	 * @see oracle.eclipse.tools.webservices.compiler.WebServiceProjectCompiler#build(IProgressMonitor)
	 */
	public void build(IProgressMonitor monitor)
	  throws CoreException, InvalidWebServiceException, CompilationException
	{
		// now delegate to the implementation
		final InvalidWebServiceException[] invalidWebServiceExHolder = new InvalidWebServiceException[1];
		// These one-element final arrays let the anonymous runnable hand back exceptions that its
		// run method, which may only throw CoreException, cannot declare.
		invalidWebServiceExHolder[0] = null;
		final CompilationException[] compilationExHolder = new CompilationException[1];
		compilationExHolder[0] = null;
		
		IWorkspaceRunnable runnable = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor)
				throws CoreException
			{
				WebServiceProject wsProject = getWebServiceProject();
	
				try
				{
					build0(wsProject, monitor);
				}
				catch(CoreException e)
				{
					throw e;
				}
				catch(WebServicesException e)
				{
					// The status names the project so that the CoreException identifies which
					// build failed.
					IStatus status = WebServicesCorePlugin.createStatus(Messages.bind(Messages.web_service_project_compiler_error_generic, wsProject.getProjectName()), e);
					throw new CoreException(status);
				}
				catch(InvalidWebServiceException e)
				{
					invalidWebServiceExHolder[0] = e;
				}
				catch(CompilationException e)
				{
					compilationExHolder[0] = e;
				}
			}
		};
		
		// AVOID_UPDATE batches resource change notifications for the duration of the run, and no
		// scheduling rule is passed. At most one holder is set, because run stops at the first
		// exception.
		ResourcesPlugin.getWorkspace().run(runnable, null, IWorkspace.AVOID_UPDATE, monitor );

        if (invalidWebServiceExHolder[0] != null)
        	throw invalidWebServiceExHolder[0];
        if (compilationExHolder[0] != null)
        	throw compilationExHolder[0];
	}

	/*
	 * All build logic for a web service project
	 */
	private void build0(WebServiceProject wsProject, IProgressMonitor monitor)
	  throws CoreException, WebServicesException, InvalidWebServiceException, CompilationException
	{
		// The output WEB-INF is emptied and the output source folder is ensured before anything is
		// copied into them.
		wsProject.ensureEmptyOutputWebInfFolder(monitor);
		wsProject.ensureOutputSourceFolder(monitor);
		
		JwsLogger logger = new JwsLogger();
		
		// step 1 is to copy over any wsdl's
		copyWsdlsFromWebInfToWebRoot(wsProject, logger, monitor);
		
		// next step is to copy over the policies folder
		copyPoliciesFromWebInfToWebRootWebInf(wsProject, logger, monitor);
	}
	
	private void copyWsdlsFromWebInfToWebRoot(WebServiceProject wsProject, JwsLogger logger, IProgressMonitor monitor) 
	  throws CoreException
	{
		// The source is the "wsdls" folder under the input WEB-INF; when it is absent, no WSDL
		// output is produced.
		IFolder srcFolder = wsProject.getInputWebInf().getFolder("wsdls");
		
		if (!srcFolder.exists())
			return;
		
		IPath dstPath = wsProject.getOutputWsdlFolder();
		File dstFolder = new File(dstPath.toOSString());
		// Deleting the old destination first removes WSDLs whose sources no longer exist.
		if (dstFolder.exists()) 
		{
			try
			{
				FileUtil.delete(dstFolder);
			} 
			catch (IOException e) 
			{
				IStatus status = WebServicesCorePlugin.createStatus(null, e);
				throw new CoreException(status);
			}
		}
		
		// One round of top level wsdl's just copied
		try 
		{
			// The whole tree is copied first, so files without a .wsdl extension also reach the
			// output.
			FileUtil.copy(new File(srcFolder.getLocationURI()), dstFolder);
		}
		catch(IOException e)
		{
			IStatus status = WebServicesCorePlugin.createStatus(null, e);
			throw new CoreException(status);
		}
		
		Collection<IFile> wsdlFiles = WebServiceProject.getFilesWithExtension(srcFolder, "wsdl");
		for(IFile wsdl : wsdlFiles)
		{
			if (!wsdl.exists())
				continue;
			
			// Parse each wsdl and write it out again into the output folder
			try 
			{
				// Writes over the copy made above that has the same name, using the source file's
				// charset.
				File newWsdlFile = new File(dstFolder, wsdl.getName());
				String wsdlUrl = wsdl.getLocationURI().toURL().toExternalForm();

				WsdlDefinitions defs = WsdlFactory.getInstance().parse(wsdlUrl);
				defs.writeToFile(newWsdlFile, wsdl.getCharset());
			} 
			catch (IOException ioe) 
			{
				// The failure is only logged and the loop goes on, so the plain copy from the tree
				// step stays in place for this file.
				logger.log(EventLevel.ERROR, "Failed to copy " + wsdl.getName() + " and imported files to " + dstFolder); 
			}
			catch (WsdlException we)
			{
				logger.log(EventLevel.ERROR, "Failed to copy " + wsdl.getName() + " and imported files to " + dstFolder);
			}
		}
	}
	
	private void copyPoliciesFromWebInfToWebRootWebInf(WebServiceProject wsProject, JwsLogger logger, IProgressMonitor monitor) 
	  throws CoreException
	{
		// Follows the same delete-then-copy pattern as the WSDL step, without any parsing; a
		// missing input policies folder leaves the output untouched.
		IFolder srcFolder = wsProject.getInputPoliciesFolder();
		
		if (!srcFolder.exists())
			return;
		
		IPath dstPath = wsProject.getOutputPoliciesFolder();
		File dstFolder = new File(dstPath.toOSString());
		if (dstFolder.exists()) 
		{
			try
			{
				FileUtil.delete(dstFolder);
			} 
			catch (IOException e) 
			{
				IStatus status = WebServicesCorePlugin.createStatus(null, e);
				throw new CoreException(status);
			}
		}
		
		try 
		{
			FileUtil.copy(new File(srcFolder.getLocationURI()), dstFolder);
		}
		catch(IOException e)
		{
			IStatus status = WebServicesCorePlugin.createStatus(null, e);
			throw new CoreException(status);
		}
		
	}
	
	
}
