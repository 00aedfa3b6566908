// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): read from the project's .classpath.
package org.eclipse.jdt.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public final class JavaCore
{
    private JavaCore()
    {
    }

    /**
     * The Java project of a project that has a .classpath, else null.
     */
    public static IJavaProject create( final IProject project )
    {
        if( project == null || !project.getFile( ".classpath" ).exists() )
        {
            return null;
        }
        return new JavaElement.JavaProject( project );
    }

    /**
     * The compilation unit of a .java file; its parent is the source folder that holds the file,
     * else its Java project.
     */
    public static ICompilationUnit createCompilationUnitFrom( final IFile file )
    {
        final JavaElement.JavaProject project = (JavaElement.JavaProject) create( file.getProject() );
        JavaElement parent = project;

        if( project != null )
        {
            try
            {
                for( final IClasspathEntry entry : project.getResolvedClasspath( true ) )
                {
                    if( entry.getEntryKind() == IClasspathEntry.CPE_SOURCE
                        && entry.getPath().isPrefixOf( file.getFullPath() ) )
                    {
                        parent = project.sourceRoot( entry.getPath() );
                    }
                }
            }
            catch( JavaModelException e )
            {
                // An unreadable .classpath has no source folders.
            }
        }
        return new JavaElement.Unit( parent, file );
    }
}
