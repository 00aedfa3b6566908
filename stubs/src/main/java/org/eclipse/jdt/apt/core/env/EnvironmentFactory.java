// Stand-in for Eclipse's APT (org.eclipse.jdt.apt.core, the host IDE): the mirror environment of a
// project, from javac parsing and analyzing all sources of the project over its class path.
package org.eclipse.jdt.apt.core.env;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.source.util.JavacTask;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.apt.core.internal.declaration.EnvImpl;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;

public final class EnvironmentFactory
{
    private EnvironmentFactory()
    {
    }

    /**
     * Analyzes the .java files of the project's source folders, and the unit's own file, with the
     * output folder and the libraries on the class path. Compile errors are not reported: the
     * types javac could still enter stay available.
     */
    public static AnnotationProcessorEnvironment getEnvironment( final ICompilationUnit unit,
                                                                 final IJavaProject project )
    {
        final IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        final Set<File> sources = new LinkedHashSet<>();
        final List<File> classPath = new ArrayList<>();

        try
        {
            classPath.add( locate( root, project.getOutputLocation() ) );

            for( IClasspathEntry entry : project.getResolvedClasspath( true ) )
            {
                if( entry.getEntryKind() == IClasspathEntry.CPE_SOURCE )
                {
                    collect( locate( root, entry.getPath() ), sources );
                }
                else if( entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY )
                {
                    classPath.add( locate( root, entry.getPath() ) );
                }
            }
        }
        catch( CoreException e )
        {
            // A project without a readable class path still has the unit's own file.
        }
        if( unit != null && unit.getResource() != null && unit.getResource().getLocation() != null )
        {
            sources.add( unit.getResource().getLocation().toFile().getAbsoluteFile() );
        }

        final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        final StandardJavaFileManager files = compiler.getStandardFileManager( null, null, StandardCharsets.UTF_8 );

        try
        {
            files.setLocation( StandardLocation.CLASS_PATH, classPath );
            final JavacTask task = (JavacTask) compiler.getTask( null, files, diagnostic -> {}, List.of( "-proc:none" ),
                                                                 null, files.getJavaFileObjectsFromFiles( sources ) );
            task.analyze();
            return new EnvImpl( task );
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * A workspace path lies under the workspace root unless it names an existing file already.
     */
    private static File locate( final IPath root, final IPath path )
    {
        final File file = path.toFile();
        return ( file.exists() ? file : root.append( path ).toFile() ).getAbsoluteFile();
    }

    private static void collect( final File dir, final Set<File> sources )
    {
        final File[] children = dir.listFiles();

        for( File child : children == null ? new File[ 0 ] : children )
        {
            if( child.isDirectory() )
            {
                collect( child, sources );
            }
            else if( child.getName().endsWith( ".java" ) )
            {
                sources.add( child );
            }
        }
    }
}
