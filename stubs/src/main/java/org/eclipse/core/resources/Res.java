// Stand-in for Eclipse's org.eclipse.core.resources (the host IDE): resource handles over the files
// and folders under the workspace folder; a handle may name something that does not exist.
package org.eclipse.core.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;

abstract class Res extends PlatformObject implements IResource
{
    /** The workspace folder (absolute). */
    final File workspace;

    /** The workspace path, e.g. /Project/folder/file. */
    final IPath path;

    Res( final File workspace, final IPath path )
    {
        this.workspace = workspace;
        this.path = path;
    }

    /** The handle of the right kind for a workspace path: root, project, folder or file. */
    static Res handle( final File workspace, final IPath path, final boolean container )
    {
        if( path.segmentCount() == 0 )
        {
            return new RootRes( workspace, path );
        }
        else if( path.segmentCount() == 1 )
        {
            return new ProjectRes( workspace, path );
        }
        return container ? new FolderRes( workspace, path ) : new FileRes( workspace, path );
    }

    static CoreException error( final String message, final Throwable cause )
    {
        return new CoreException( new Status( IStatus.ERROR, "org.eclipse.core.resources", message, cause ) );
    }

    File file()
    {
        return new File( this.workspace, this.path.makeRelative().toOSString() );
    }

    @Override
    public String getName()
    {
        return this.path.segmentCount() == 0 ? "" : this.path.lastSegment();
    }

    @Override
    public IProject getProject()
    {
        return this.path.segmentCount() == 0 ? null : new ProjectRes( this.workspace, this.path.uptoSegment( 1 ) );
    }

    @Override
    public IContainer getParent()
    {
        return this.path.segmentCount() == 0 ? null
            : (IContainer) handle( this.workspace, this.path.removeLastSegments( 1 ), true );
    }

    @Override
    public IPath getFullPath()
    {
        return this.path;
    }

    @Override
    public IPath getLocation()
    {
        return Path.fromOSString( file().getPath() );
    }

    @Override
    public URI getLocationURI()
    {
        return file().toURI();
    }

    @Override
    public void accept( final IResourceVisitor visitor ) throws CoreException
    {
        if( !exists() )
        {
            throw error( "Resource does not exist: " + this.path, null );
        }
        if( visitor.visit( this ) && this instanceof IContainer )
        {
            for( final IResource member : ( (IContainer) this ).members() )
            {
                member.accept( visitor );
            }
        }
    }

    @Override
    public void delete( final boolean force, final IProgressMonitor monitor ) throws CoreException
    {
        try
        {
            // Eclipse's delete fails on a resource that does not exist and, without force, on one
            // out of sync with the disk; this stub ignores force and the monitor, and a missing
            // file or folder is deleted without error, since Files.deleteIfExists returns quietly.
            deleteAll( file() );
        }
        catch( IOException e )
        {
            throw error( "Could not delete " + this.path, e );
        }
    }

    private static void deleteAll( final File file ) throws IOException
    {
        final File[] children = file.listFiles();

        if( children != null )
        {
            for( final File child : children )
            {
                deleteAll( child );
            }
        }
        Files.deleteIfExists( file.toPath() );
    }

    @Override
    public void touch( final IProgressMonitor monitor ) throws CoreException
    {
        if( !exists() || !file().setLastModified( System.currentTimeMillis() ) )
        {
            throw error( "Could not touch " + this.path, null );
        }
    }

    @Override
    public void refreshLocal( final int depth, final IProgressMonitor monitor )
    {
        // The disk is the workspace: there is nothing to refresh.
    }

    @Override
    public boolean equals( final Object other )
    {
        return other != null && other.getClass() == getClass() && ( (Res) other ).file().equals( file() );
    }

    @Override
    public int hashCode()
    {
        return file().hashCode();
    }

    abstract static class ContainerRes extends Res implements IContainer
    {
        ContainerRes( final File workspace, final IPath path )
        {
            super( workspace, path );
        }

        @Override
        public boolean exists()
        {
            return file().isDirectory();
        }

        @Override
        public IFolder getFolder( final IPath relative )
        {
            return new FolderRes( this.workspace, this.path.append( relative ) );
        }

        @Override
        public IFile getFile( final IPath relative )
        {
            return new FileRes( this.workspace, this.path.append( relative ) );
        }

        public IFolder getFolder( final String name )
        {
            return getFolder( new Path( name ) );
        }

        public IFile getFile( final String name )
        {
            return getFile( new Path( name ) );
        }

        @Override
        public IResource[] members() throws CoreException
        {
            final File[] children = file().listFiles();
            final List<IResource> members = new ArrayList<IResource>();

            if( children == null )
            {
                throw error( "Resource does not exist: " + this.path, null );
            }
            Arrays.sort( children, Comparator.comparing( File::getName ) );
            for( final File child : children )
            {
                // The root holds projects only: its plain files and .metadata are no members.
                if( this.path.segmentCount() > 0 || ( child.isDirectory() && !child.getName().equals( ".metadata" ) ) )
                {
                    members.add( handle( this.workspace, this.path.append( child.getName() ), child.isDirectory() ) );
                }
            }
            return members.toArray( new IResource[ members.size() ] );
        }

        @Override
        public IResource findMember( final String name )
        {
            final IPath memberPath = this.path.append( name );
            final File member = new File( this.workspace, memberPath.makeRelative().toOSString() );

            return member.exists() ? handle( this.workspace, memberPath, member.isDirectory() ) : null;
        }
    }

    static final class FolderRes extends ContainerRes implements IFolder
    {
        FolderRes( final File workspace, final IPath path )
        {
            super( workspace, path );
        }

        @Override
        public int getType()
        {
            return FOLDER;
        }

        @Override
        public void create( final boolean force, final boolean local, final IProgressMonitor monitor )
            throws CoreException
        {
            final File dir = file();

            // Eclipse's IFolder.create fails when the folder already exists or its parent does
            // not; here mkdirs makes any missing parents and an existing folder is no error, so
            // this throws only when no folder is there afterwards.
            if( !dir.mkdirs() && !dir.isDirectory() )
            {
                throw error( "Could not create folder " + this.path, null );
            }
        }
    }

    static final class ProjectRes extends ContainerRes implements IProject
    {
        ProjectRes( final File workspace, final IPath path )
        {
            super( workspace, path );
        }

        @Override
        public int getType()
        {
            return PROJECT;
        }
    }

    static final class RootRes extends ContainerRes implements IWorkspaceRoot
    {
        RootRes( final File workspace, final IPath path )
        {
            super( workspace, path );
        }

        @Override
        public int getType()
        {
            return ROOT;
        }

        @Override
        public IProject getProject( final String name )
        {
            return new ProjectRes( this.workspace, this.path.append( name ) );
        }

        @Override
        public IProject[] getProjects()
        {
            try
            {
                final IResource[] members = members();

                return Arrays.copyOf( members, members.length, IProject[].class );
            }
            catch( CoreException e )
            {
                // No workspace folder yet: no projects.
                return new IProject[ 0 ];
            }
        }

        @Override
        public IFile[] findFilesForLocation( final IPath location )
        {
            final IPath root = getLocation();

            // Only a file inside a project has a workspace handle.
            if( !root.isPrefixOf( location ) || location.segmentCount() < root.segmentCount() + 2 )
            {
                return new IFile[ 0 ];
            }
            return new IFile[] { getFile( location.removeFirstSegments( root.segmentCount() ).setDevice( null ) ) };
        }
    }

    static final class FileRes extends Res implements IFile
    {
        FileRes( final File workspace, final IPath path )
        {
            super( workspace, path );
        }

        @Override
        public int getType()
        {
            return FILE;
        }

        @Override
        public boolean exists()
        {
            return file().isFile();
        }

        @Override
        public String getCharset()
        {
            // Eclipse derives a file's charset from its content type and the project and workspace
            // settings; this stub answers UTF-8 for every file.
            return "UTF-8";
        }

        @Override
        public InputStream getContents() throws CoreException
        {
            try
            {
                return new FileInputStream( file() );
            }
            catch( FileNotFoundException e )
            {
                throw error( "Could not read " + this.path, e );
            }
        }

        @Override
        public void create( final InputStream source, final boolean force, final IProgressMonitor monitor )
            throws CoreException
        {
            try( InputStream in = source )
            {
                if( in == null )
                {
                    Files.createFile( file().toPath() );
                }
                else
                {
                    Files.copy( in, file().toPath() );
                }
            }
            catch( IOException e )
            {
                throw error( "Could not create " + this.path, e );
            }
        }

        @Override
        public void setContents( final InputStream source, final boolean force, final boolean keepHistory,
                                 final IProgressMonitor monitor ) throws CoreException
        {
            try( InputStream in = source )
            {
                // Eclipse's setContents fails on a file that does not exist; here REPLACE_EXISTING
                // lets Files.copy create the file when its folder exists, and force, keepHistory
                // and the monitor are ignored.
                Files.copy( in, file().toPath(), StandardCopyOption.REPLACE_EXISTING );
            }
            catch( IOException e )
            {
                throw error( "Could not write " + this.path, e );
            }
        }
    }
}
