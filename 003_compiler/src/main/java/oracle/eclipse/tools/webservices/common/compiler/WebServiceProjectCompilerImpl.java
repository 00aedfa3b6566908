/*
 * Rebuilds a web service project's output: it empties the output WEB-INF folder, prepares the
 * output source folder, then copies the input WSDL and policy folders to their output locations.
 * The public build runs build0 inside a workspace runnable with AVOID_UPDATE. Because
 * IWorkspaceRunnable.run may only throw CoreException, WebServicesException is wrapped into a
 * CoreException inside the runnable. InvalidWebServiceException and CompilationException are
 * parked in one-element holder arrays and rethrown after workspace.run returns. Each WSDL is also
 * reparsed and written out again, and a failure on one WSDL is only logged, so it does not stop
 * the build.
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
import weblogic.wsee.wsdl.builder.WsdlDefinitionsBuilder;

/**
 * Perform a build of a WebService artifact (Java source or web application
 * artifact) in a Web Project.
 * 
 */
public class WebServiceProjectCompilerImpl implements WebServiceProjectCompiler {
	// ------------------------------------------------------------------------
	//
	// Private instance variables.
	//
	// ------------------------------------------------------------------------

	private WebServiceProject wsProject;

	// ------------------------------------------------------------------------
	//
	// Constructors.
	//
	// ------------------------------------------------------------------------

	public WebServiceProjectCompilerImpl(final WebServiceProject wsProject) {
		this.wsProject = wsProject;
	}

	// ------------------------------------------------------------------------
	//
	// Public methods.
	//
	// ------------------------------------------------------------------------

	/**
	 * 
	 * @return The WebService project which is the referent of this
	 *         WebServiceProjectCompiler instance.
	 */
	public WebServiceProject getWebServiceProject() {
		return this.wsProject;
	}

	// ------------------------------------------------------------------------
	//
	// Methods implementing WebServiceProjectCompiler.
	//
	// ------------------------------------------------------------------------

	/**
	 * Build the WebService project.
	 */
	public void build(IProgressMonitor monitor) throws CoreException,
			InvalidWebServiceException, CompilationException {
		// A final one-element array lets the anonymous runnable hand a checked exception back to
		// this method, since run cannot declare it.
		final InvalidWebServiceException[] invalidWebServiceExHolder = new InvalidWebServiceException[1];
		invalidWebServiceExHolder[0] = null;

		final CompilationException[] compilationExHolder = new CompilationException[1];
		compilationExHolder[0] = null;

		IWorkspaceRunnable resourceChangeOperation = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				WebServiceProject wsProject = getWebServiceProject();
				try {
					build0(wsProject, monitor);
				} catch (CoreException e) {
					throw e;
				} catch (WebServicesException e) {
					final IStatus status = WebServicesCorePlugin
							.createStatus(
									Messages
											.bind(
													Messages.web_service_project_compiler_error_generic,
													wsProject.getProjectName()),
									e);
					// The status message names the project, and the original exception is passed
					// along with it to createStatus.
					throw new CoreException(status);
				} catch (InvalidWebServiceException e) {
					invalidWebServiceExHolder[0] = e;
				} catch (CompilationException e) {
					compilationExHolder[0] = e;
				}
			}
		};
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.run(resourceChangeOperation, null, IWorkspace.AVOID_UPDATE,
				monitor);
		// The holders are checked only after the workspace operation has finished normally. An
		// InvalidWebServiceException is thrown in preference to a CompilationException if both
		// were set.
		if (invalidWebServiceExHolder[0] != null) {
			throw invalidWebServiceExHolder[0];
		} else if (compilationExHolder[0] != null) {
			throw compilationExHolder[0];
		}
	}

	private void build0(WebServiceProject wsProject, IProgressMonitor monitor)
			throws CoreException, WebServicesException,
			InvalidWebServiceException, CompilationException {

		// 1. Ensure we have an empty output WEB-INF folder
		wsProject.ensureEmptyOutputWebInfFolder(monitor);
		// 2. Ensure we are ready to write Java source for this project.
		wsProject.ensureOutputSourceFolder(monitor);

		// One logger is passed to both copy steps, but only the WSDL step writes to it.
		JwsLogger logger = new JwsLogger();

		// 3. Copy any WSDL files and policies from the WEB-INF/* folder to
		// the output folders
		copyWsdlsFromWebInfToWebRoot(wsProject, logger, monitor);
		// WSDLs are handled before policies. Each step returns early when its input folder is
		// absent.
		copyPoliciesFromWebInfToWebRootWebInf(wsProject, logger, monitor);
	}

	private void copyWsdlsFromWebInfToWebRoot(final WebServiceProject wsProject,
			final JwsLogger logger, final IProgressMonitor monitor)
			throws CoreException {
		final IFolder srcFolder = wsProject.getInputWebInf().getFolder("wsdls");
		// Without an input wsdls folder, the existing output WSDL folder is left as it is, not
		// deleted.
		if (!srcFolder.exists()) {
			return;
		}
		final IPath dstPath = wsProject.getOutputWsdlFolder();
		final File dstFolder = new File(dstPath.toOSString());
		// Deleting the old output first stops WSDLs that were removed from the input from
		// lingering in the output.
		if (dstFolder.exists()) {
			try {
				FileUtil.delete(dstFolder);
			} catch (IOException e) {
				final IStatus status = WebServicesCorePlugin.createStatus(null,
						e);
				throw new CoreException(status);
			}
		}
		try {
			// The whole input tree is copied as plain files. The loop below then overwrites each
			// WSDL in dstFolder with a freshly written copy.
			FileUtil.copy(new File(srcFolder.getLocationURI()), dstFolder);
		} catch (IOException e) {
			final IStatus status = WebServicesCorePlugin
					.createStatus(null, e);
			throw new CoreException(status);
		}
		// Each WSDL is written to dstFolder under its bare name, whatever its path under
		// srcFolder.
		Collection<IFile> wsdlFiles = WebServiceProject.getFilesWithExtension(srcFolder, "wsdl");
		for (IFile wsdl : wsdlFiles) {
			if (wsdl.exists()) {
				try {
					File newWsdlFile = new File(dstFolder, wsdl.getName());
					String wsdlUrl = wsdl.getLocationURI().toURL()
							.toExternalForm();
					// The WSDL is parsed from its file URL, so relative references in it can
					// resolve against the file's own location.
					WsdlDefinitions defs = WsdlFactory.getInstance().parse(
							wsdlUrl);
					// Only a WsdlDefinitionsBuilder can be written back, using the source file's
					// charset. Any other result, and any IOException or WsdlException, is logged
					// as an error and the loop moves on to the next file.
					if (defs instanceof WsdlDefinitionsBuilder)
						((WsdlDefinitionsBuilder) defs).writeToFile(newWsdlFile, wsdl.getCharset());
					else
						logger.log(EventLevel.ERROR, "Failed to copy " + wsdl.getName() + " and imported files to " + dstFolder);
				} catch (IOException ioe) {
					logger.log(EventLevel.ERROR, "Failed to copy " + wsdl.getName() + " and imported files to " + dstFolder);
				} catch (WsdlException we) {
					logger.log(EventLevel.ERROR, "Failed to copy " + wsdl.getName() + " and imported files to " + dstFolder);
				}
			}
		}
	}

	private void copyPoliciesFromWebInfToWebRootWebInf(WebServiceProject wsProject,
			JwsLogger logger, IProgressMonitor monitor) throws CoreException {
		final IFolder srcFolder = wsProject.getInputPoliciesFolder();
		// As with WSDLs, an absent input policies folder leaves the output policies folder
		// untouched.
		if (!srcFolder.exists()) {
			return;
		}
		final IPath dstPath = wsProject.getOutputPoliciesFolder();
		final File dstFolder = new File(dstPath.toOSString());
		if (dstFolder.exists()) {
			try {
				FileUtil.delete(dstFolder);
			} catch (IOException e) {
				final IStatus status = WebServicesCorePlugin.createStatus(null,
						e);
				throw new CoreException(status);
			}
		}
		try {
			// Policies are copied verbatim, with no parsing or logging. An IOException ends the
			// build as a CoreException.
			FileUtil.copy(new File(srcFolder.getLocationURI()), dstFolder);
		} catch (IOException e) {
			final IStatus status = WebServicesCorePlugin
					.createStatus(null, e);
			throw new CoreException(status);
		}
	}
}
