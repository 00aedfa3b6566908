/*
 * Builds a web service project by running build0 as one workspace operation. build0 prepares the
 * output folders and then copies the WSDL and policy files. The runnable's run method can only
 * throw CoreException. Its checked InvalidWebServiceException and CompilationException are
 * therefore parked in holders and rethrown after the workspace run returns. A WebServicesException
 * is turned into a CoreException whose status names the project.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import oracle.eclipse.tools.webservices.Messages;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.compiler.CompilationException;
import oracle.eclipse.tools.webservices.compiler.CompilerUtil;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;
import oracle.eclipse.tools.webservices.compiler.WebServiceProjectCompiler;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class WebServiceProjectCompilerImpl implements WebServiceProjectCompiler {
    /**
     * Set only by the constructor; build reads it through getWebServiceProject.
     */
    private WebServiceProject wsProject;
    
    public WebServiceProjectCompilerImpl(WebServiceProject wsProject)
    {
        this.wsProject=wsProject;
    }

    @Override
    public WebServiceProject getWebServiceProject() {
        return this.wsProject;
    }

    @Override
    public void build(IProgressMonitor monitor) throws CoreException,
        InvalidWebServiceException, CompilationException {
        // A one-element array lets the anonymous runnable, which can only capture final locals,
        // hand the exception back to build.
        final InvalidWebServiceException[] invalidWebServiceExHolder = new InvalidWebServiceException[1];
        invalidWebServiceExHolder[0] = null;

        final CompilationException[] compilationExHolder = new CompilationException[1];
        compilationExHolder[0] = null;

        final IWorkspaceRunnable runnable = new IWorkspaceRunnable()
        {
            @Override
            public void run( final IProgressMonitor runMonitor ) throws CoreException
            {
                final WebServiceProject wsProject = getWebServiceProject();               
                try
                {
                    build0( wsProject, runMonitor );
                }
                catch( final CoreException e )
                { 
                    // Rethrown unchanged so that the workspace run passes it straight to build's
                    // caller.
                    throw e;
                }
                catch( final WebServicesException e )
                {
                    // The status carries a generic message bound to the project name, with the
                    // original exception as its cause.
                    final IStatus status = WebServicesCorePlugin.createStatus( Messages.bind( Messages.web_service_project_compiler_error_generic, 
                                                                                              wsProject.getProjectName() ), 
                                                                               e );

                    throw new CoreException( status );
                }
                catch( InvalidWebServiceException e )
                {
                    // Each catch ends run, so at most one of the two holders is ever filled in a
                    // single build.
                    invalidWebServiceExHolder[ 0 ] = e;
                }
                catch (CompilationException cex)
                {
                    compilationExHolder[ 0 ] = cex;
                }
            }
        };

        // IWorkspace.run executes the runnable in the calling thread, so the holders are filled by
        // the time it returns. AVOID_UPDATE defers resource change notifications while the
        // runnable runs.
        ResourcesPlugin.getWorkspace().run( runnable, null, IWorkspace.AVOID_UPDATE, monitor );

        // If an invalid-service error was recorded, it is thrown first; otherwise any recorded
        // compilation error is thrown. When neither is set, build returns normally.
        if( invalidWebServiceExHolder[ 0 ] != null )
        {
            throw invalidWebServiceExHolder[ 0 ];
        }
        else if( compilationExHolder[ 0 ] != null )
        {
            throw compilationExHolder[ 0 ];
        }
    }
    
    /**
     * Calls run in a fixed order. First the output WEB-INF folder is emptied and the output source
     * folder is ensured. Then WSDLs are copied from WEB-INF to the web root, and policies to the
     * web root's WEB-INF.
     */
    private void build0( final WebServiceProject wsProject, final IProgressMonitor monitor ) 
                throws CoreException,WebServicesException,
        InvalidWebServiceException, CompilationException
    {
        wsProject.ensureEmptyOutputWebInfFolder( monitor );
        wsProject.ensureOutputSourceFolder( monitor );
        CompilerUtil.copyWsdlsFromWebInfToWebRoot( wsProject, monitor);
        CompilerUtil.copyPoliciesFromWebInfToWebRootWebInf( wsProject, monitor );
    }
}
