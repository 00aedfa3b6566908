package oracle.eclipse.tools.webservices.compiler;

import java.io.File;
import java.io.IOException;

import oracle.eclipse.tools.common.util.fileio.FileUtil;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build steps shared by the project compilers: copies of the project's WEB-INF content into its
 * output web root.
 */
public final class CompilerUtil
{
    private CompilerUtil()
    {
    }

    /**
     * Copies WEB-INF/wsdls to the output WSDL folder, replacing what was there.
     */
    public static void copyWsdlsFromWebInfToWebRoot( final WebServiceProject wsProject, final IProgressMonitor monitor )
        throws CoreException
    {
        copyFolder( wsProject.getInputWebInf().getFolder( "wsdls" ), wsProject.getOutputWsdlFolder() ); //$NON-NLS-1$
    }

    /**
     * Copies WEB-INF/policies to the output WEB-INF/policies, replacing what was there.
     */
    public static void copyPoliciesFromWebInfToWebRootWebInf( final WebServiceProject wsProject, final IProgressMonitor monitor )
        throws CoreException
    {
        copyFolder( wsProject.getInputPoliciesFolder(), wsProject.getOutputPoliciesFolder() );
    }

    private static void copyFolder( final IFolder srcFolder, final IPath dstPath ) throws CoreException
    {
        if( !srcFolder.exists() )
        {
            return;
        }
        final File dstFolder = dstPath.toFile();
        try
        {
            FileUtil.delete( dstFolder );
            FileUtil.copy( srcFolder.getLocation().toFile(), dstFolder );
        }
        catch( final IOException e )
        {
            throw new CoreException( WebServicesCorePlugin.createStatus( null, e ) );
        }
    }
}
