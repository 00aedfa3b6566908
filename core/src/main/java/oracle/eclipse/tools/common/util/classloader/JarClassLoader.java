package oracle.eclipse.tools.common.util.classloader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * A class loader over jar files and class folders.
 */
public class JarClassLoader extends URLClassLoader
{
    public JarClassLoader( final List<File> files, final ClassLoader parent )
    {
        super( toURLs( files ), parent );
    }

    private static URL[] toURLs( final List<File> files )
    {
        final URL[] urls = new URL[ files.size() ];
        for( int i = 0; i < urls.length; i++ )
        {
            try
            {
                urls[ i ] = files.get( i ).toURI().toURL();
            }
            catch( final MalformedURLException e )
            {
                throw new IllegalArgumentException( e );
            }
        }
        return urls;
    }

    /**
     * Releases the open jar files; a failure to close one is ignored.
     */
    @Override
    public void close()
    {
        try
        {
            super.close();
        }
        catch( final IOException e )
        {
            // nothing left to release
        }
    }
}
