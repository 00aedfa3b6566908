/*
 * delete removes a folder's children before the folder itself, so each folder is empty by the time
 * it is deleted. copy mirrors src into dst, creating folders as it goes and overwriting files that
 * already exist.
 */
package oracle.eclipse.tools.common.util.fileio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Recursive delete and copy of files and folders.
 */
public final class FileUtil
{
    private FileUtil()
    {
    }

    public static void delete( final File file ) throws IOException
    {
        // listFiles returns null for a plain file or a missing path, which stops the recursion
        // there.
        final File[] children = file.listFiles();
        if( children != null )
        {
            for( final File child : children )
            {
                delete( child );
            }
        }
        // A missing path is no error; only an existing file that cannot be deleted throws.
        if( file.exists() && !file.delete() )
        {
            throw new IOException( "Cannot delete " + file ); //$NON-NLS-1$
        }
    }

    /**
     * Copies a file to dst, or a folder's whole tree into the folder dst.
     */
    public static void copy( final File src, final File dst ) throws IOException
    {
        if( src.isDirectory() )
        {
            if( !dst.isDirectory() && !dst.mkdirs() )
            {
                throw new IOException( "Cannot create " + dst ); //$NON-NLS-1$
            }
            for( final String name : src.list() )
            {
                copy( new File( src, name ), new File( dst, name ) );
            }
        }
        else
        {
            // The result of mkdirs is not checked; if the parent folder is still missing,
            // Files.copy fails.
            dst.getParentFile().mkdirs();
            Files.copy( src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING );
        }
    }
}
