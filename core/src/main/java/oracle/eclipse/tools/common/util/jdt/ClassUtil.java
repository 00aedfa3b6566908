package oracle.eclipse.tools.common.util.jdt;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Finds types in a project's Java model.
 */
public final class ClassUtil
{
    private ClassUtil()
    {
    }

    /**
     * The type of that name on the project's build path, or null when the project is no Java
     * project or the type is not found.
     */
    public static IType getType( final String qualifiedName, final IProject project )
    {
        final IJavaProject javaProject = JavaCore.create( project );
        if( javaProject == null )
        {
            return null;
        }
        try
        {
            return javaProject.findType( qualifiedName );
        }
        catch( final JavaModelException e )
        {
            LoggingService.logException( WebServicesCorePlugin.getDefault(), e );
            return null;
        }
    }
}
