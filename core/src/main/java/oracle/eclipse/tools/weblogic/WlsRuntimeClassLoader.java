/*
 * Builds a URLClassLoader over every .jar found at any depth under the parent folder of a runtime
 * location, and keeps one loader per location so that projects on the same runtime share it.
 * registerAdapter installs a factory on the Eclipse adapter manager. When an IProject or
 * IJavaProject is asked for this loader type, the factory gets the project's runtime location from
 * WlsRuntimeUtil and returns the cached loader or a new one. Each loader's parent is the class
 * loader that loaded this class.
 */
package oracle.eclipse.tools.weblogic;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.core.IJavaProject;

/**
 * A class loader over the jars of a WebLogic installation (the runtime's folder and its siblings
 * under the installation home). Projects and Java projects adapt to the loader of their runtime.
 */
public class WlsRuntimeClassLoader extends URLClassLoader
{
    /**
     * Keyed by runtime location and guarded by synchronizing on the map itself; the shown code
     * never removes an entry.
     */
    private static final Map<File, WlsRuntimeClassLoader> LOADERS = new HashMap<File, WlsRuntimeClassLoader>();

    public WlsRuntimeClassLoader( final File runtimeLocation ) throws IOException
    {
        super( findJars( runtimeLocation ), WlsRuntimeClassLoader.class.getClassLoader() );
    }

    private static URL[] findJars( final File runtimeLocation ) throws IOException
    {
        // The search starts at the location's parent: for a location /opt/inst/wlserver, the walk
        // covers /opt/inst and every folder below it.
        final File home = runtimeLocation.getAbsoluteFile().getParentFile();
        final List<URL> urls = new ArrayList<URL>();
        if( !home.isDirectory() )
        {
            return new URL[ 0 ];
        }
        try( Stream<java.nio.file.Path> files = Files.walk( home.toPath() ) )
        {
            // Sorting the walked paths fixes the order of the class path, so the same jar is found
            // first on every run; try-with-resources closes the walk's stream.
            for( final java.nio.file.Path p : (Iterable<java.nio.file.Path>) files.sorted()::iterator )
            {
                if( p.toString().endsWith( ".jar" ) ) //$NON-NLS-1$
                {
                    urls.add( p.toUri().toURL() );
                }
            }
        }
        return urls.toArray( new URL[ urls.size() ] );
    }

    /**
     * The runtime's jars whose file names are among the given names.
     */
    public URL[] getURLs( final Collection<String> jarNames )
    {
        final List<URL> found = new ArrayList<URL>();
        for( final URL url : getURLs() )
        {
            final String path = url.getPath();
            // Compares the text after the URL path's last slash, so file:/opt/inst/lib/a.jar is
            // matched by the name a.jar.
            if( jarNames.contains( path.substring( path.lastIndexOf( '/' ) + 1 ) ) )
            {
                found.add( url );
            }
        }
        return found.toArray( new URL[ found.size() ] );
    }

    /**
     * Makes IProject and IJavaProject adapt to the loader of their WebLogic runtime.
     */
    public static void registerAdapter()
    {
        final IAdapterFactory factory = new IAdapterFactory()
        {
            @Override
            public <T> T getAdapter( final Object adaptable, final Class<T> adapterType )
            {
                // Only IProject and IJavaProject are registered, so this cast holds; a Java
                // project is reduced to its project.
                final IProject project = adaptable instanceof IJavaProject ? ((IJavaProject) adaptable).getProject()
                        : (IProject) adaptable;
                final File location = WlsRuntimeUtil.getWlsRuntimePath( project );
                // Null means no adapter: the project names no known runtime, or a type other than
                // this loader was requested.
                if( location == null || adapterType != WlsRuntimeClassLoader.class )
                {
                    return null;
                }
                synchronized( LOADERS )
                {
                    try
                    {
                        // The lookup, construction and put all run under one lock, so two requests
                        // for the same location cannot build two loaders.
                        WlsRuntimeClassLoader loader = LOADERS.get( location );
                        if( loader == null )
                        {
                            loader = new WlsRuntimeClassLoader( location );
                            LOADERS.put( location, loader );
                        }
                        return adapterType.cast( loader );
                    }
                    catch( final IOException e )
                    {
                        // A failed folder walk caches nothing, so the next request tries again.
                        return null;
                    }
                }
            }

            @Override
            public Class<?>[] getAdapterList()
            {
                return new Class<?>[] { WlsRuntimeClassLoader.class };
            }
        };
        AdapterManager.getDefault().registerAdapters( factory, IProject.class );
        AdapterManager.getDefault().registerAdapters( factory, IJavaProject.class );
    }
}
