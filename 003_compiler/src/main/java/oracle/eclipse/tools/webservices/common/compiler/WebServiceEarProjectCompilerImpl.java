/*
 * Touches the META-INF/weblogic-application.xml file under an EAR project's virtual root folder,
 * so that its modification stamp changes and the resource is reported as changed. The public build
 * method wraps the private build0 in a workspace runnable run with AVOID_UPDATE, which holds back
 * resource change notifications until the runnable ends. build0 resolves the project to a virtual
 * component, maps the virtual path to a real resource, and touches it only if that resource
 * exists.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import oracle.eclipse.tools.webservices.compiler.WebServiceEarProjectCompiler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;

public class WebServiceEarProjectCompilerImpl implements
		WebServiceEarProjectCompiler {
	// ------------------------------------------------------------------------
	//
	// Private instance variables.
	//
	// ------------------------------------------------------------------------

	private IProject earProject;

	// ------------------------------------------------------------------------
	//
	// Constructors.
	//
	// ------------------------------------------------------------------------

	public WebServiceEarProjectCompilerImpl(final IProject earProject) {
		this.earProject = earProject;
	}

	// ------------------------------------------------------------------------
	//
	// Private methods.
	//
	// ------------------------------------------------------------------------

	private IProject getWebServiceEarProject() {
		return this.earProject;
	}

	// ------------------------------------------------------------------------
	//
	// Methods implementing WebServiceEarProjectCompiler.
	//
	// ------------------------------------------------------------------------

	/**
	 * Touch the META-INF/weblogic-application.xml file of the EAR project,
	 * when it has one, inside a workspace operation.
	 */
	public void build(IProgressMonitor monitor) throws CoreException {
		// The runnable fetches the project through the getter when the workspace runs it, then
		// hands it to build0 together with the monitor the workspace supplies.
		IWorkspaceRunnable resourceChangeOperation = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				IProject earProject = getWebServiceEarProject();
				build0(earProject, monitor);
			}
		};
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// A null rule imposes no scheduling restriction, and AVOID_UPDATE batches the change
		// events caused by the touch until the operation returns.
		workspace.run(resourceChangeOperation, null, IWorkspace.AVOID_UPDATE,
				monitor);
	}

	private void build0(final IProject earProject, final IProgressMonitor monitor)
		throws CoreException {
		// When no virtual component is returned for the project, nothing is touched and the method
		// returns quietly.
		IVirtualComponent vc = ComponentCore.createComponent(earProject);
		if (vc != null) {
        	IVirtualFile vf = vc.getRootFolder().getFile("META-INF/weblogic-application.xml");
        	IResource resource = vf.getUnderlyingResource();
        	// A missing mapping or an absent file is skipped rather than created, so projects
        	// without this descriptor build without error.
        	if (resource != null && resource.exists()) {
        		// touch updates the modification stamp without changing content.
        		resource.touch(monitor);
        	}
        }
	}
}
