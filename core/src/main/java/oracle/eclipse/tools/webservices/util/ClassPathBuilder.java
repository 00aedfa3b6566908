/*
 * Turns a Java project's output folder and library entries into absolute file-system paths,
 * resolving workspace-relative paths against the workspace root.
 */
package oracle.eclipse.tools.webservices.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

/**
 * The file-system class path of a Java project.
 */
public final class ClassPathBuilder
{
    private ClassPathBuilder()
    {
    }

    /**
     * Absolute paths of the project's output folder and libraries.
     */
    public static List<String> buildClassPath( final IJavaProject javaProject ) throws CoreException
    {
        final List<String> paths = new ArrayList<String>();
        // The output folder is added first, so the project's compiled classes come before every
        // library.
        paths.add( toFile( javaProject.getOutputLocation() ).getAbsolutePath() );
        for( final IClasspathEntry entry : javaProject.getResolvedClasspath( true ) )
        {
            // Only library entries are kept, so source and project entries of the resolved class
            // path are skipped.
            if( entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY )
            {
                paths.add( toFile( entry.getPath() ).getAbsolutePath() );
            }
        }
        return paths;
    }

    private static File toFile( final IPath path )
    {
        final File file = path.toFile();
        // A path that does not exist as given, such as /web/bin, is read as workspace-relative and
        // appended to the workspace root location.
        return file.exists() ? file : ResourcesPlugin.getWorkspace().getRoot().getLocation().append( path ).toFile();
    }
}
