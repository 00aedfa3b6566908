// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): Java projects, source
// folders, jars, compilation units and types, found from the project's .classpath and the disk.
package org.eclipse.jdt.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract class JavaElement extends PlatformObject implements IJavaElement
{
    private static final int JAVA_PROJECT = 2;

    private final int kind;
    private final String name;
    final JavaElement parent;
    final IResource resource;
    final IPath path;

    JavaElement( final int kind, final String name, final JavaElement parent, final IResource resource, final IPath path )
    {
        this.kind = kind;
        this.name = name;
        this.parent = parent;
        this.resource = resource;
        this.path = path;
    }

    /** Whether the Java source text declares a type of that simple name. */
    static boolean declares( final IFile file, final String typeName ) throws JavaModelException
    {
        try
        {
            final byte[] bytes = Files.readAllBytes( file.getLocation().toFile().toPath() );
            final String declaration = "\\b(class|interface|enum|record)\\s+" + Pattern.quote( typeName ) + "\\b";

            // Matching is a regular expression over the raw text, so a matching word inside a
            // comment or a string literal also counts as a declaration, unlike JDT, which answers
            // from the parsed source.
            return Pattern.compile( declaration ).matcher( new String( bytes, StandardCharsets.UTF_8 ) ).find();
        }
        catch( IOException e )
        {
            throw new JavaModelException( e, 0 );
        }
    }

    static String qualify( final String packageName, final String typeName )
    {
        return packageName.isEmpty() ? typeName : packageName + "." + typeName;
    }

    @Override
    public String getElementName()
    {
        return this.name;
    }

    /**
     * Only the project, source or jar root, compilation unit and type levels exist in this stub.
     * So asking for a package fragment, a class file or the Java model gives null, unlike JDT,
     * where those elements are ancestors of a type.
     */
    @Override
    public IJavaElement getAncestor( final int ancestorType )
    {
        for( JavaElement element = this; element != null; element = element.parent )
        {
            if( element.kind == ancestorType )
            {
                return element;
            }
        }
        return null;
    }

    @Override
    public IJavaProject getJavaProject()
    {
        return (IJavaProject) getAncestor( JAVA_PROJECT );
    }

    @Override
    public IResource getResource()
    {
        return this.resource;
    }

    @Override
    public IPath getPath()
    {
        return this.path;
    }

    @Override
    public boolean exists()
    {
        return this.resource != null ? this.resource.exists() : this.path.toFile().exists();
    }

    @Override
    public IResource getUnderlyingResource() throws JavaModelException
    {
        return this.resource;
    }

    static final class JavaProject extends JavaElement implements IJavaProject
    {
        JavaProject( final IProject project )
        {
            super( JAVA_PROJECT, project.getName(), null, project, project.getFullPath() );
        }

        @Override
        public IProject getProject()
        {
            return (IProject) this.resource;
        }

        /** The classpathentry elements of the project's .classpath. */
        private List<Element> read() throws JavaModelException
        {
            final List<Element> elements = new ArrayList<Element>();

            try( InputStream in = getProject().getFile( ".classpath" ).getContents() )
            {
                final NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in )
                    .getElementsByTagName( "classpathentry" );

                for( int i = 0; i < nodes.getLength(); i++ )
                {
                    elements.add( (Element) nodes.item( i ) );
                }
            }
            catch( Exception e )
            {
                throw new JavaModelException( e, 0 );
            }
            return elements;
        }

        /**
         * Only the src and lib entries of .classpath are kept, and ignoreUnresolvedEntry is never
         * read. JDT resolves container and variable entries into library entries and keeps project
         * entries, where this stub drops all three kinds.
         */
        @Override
        public IClasspathEntry[] getResolvedClasspath( final boolean ignoreUnresolvedEntry ) throws JavaModelException
        {
            final List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();

            for( final Element element : read() )
            {
                final String kind = element.getAttribute( "kind" );
                final IPath entryPath = new Path( element.getAttribute( "path" ) );

                if( kind.equals( "src" ) )
                {
                    entries.add( new Entry( IClasspathEntry.CPE_SOURCE, this.path.append( entryPath ) ) );
                }
                else if( kind.equals( "lib" ) )
                {
                    entries.add( new Entry( IClasspathEntry.CPE_LIBRARY,
                                            entryPath.isAbsolute() ? entryPath : this.path.append( entryPath ) ) );
                }
            }
            return entries.toArray( new IClasspathEntry[ entries.size() ] );
        }

        @Override
        public IPath getOutputLocation() throws JavaModelException
        {
            for( final Element element : read() )
            {
                if( element.getAttribute( "kind" ).equals( "output" ) )
                {
                    return this.path.append( element.getAttribute( "path" ) );
                }
            }
            return this.path.append( "bin" );
        }

        Root sourceRoot( final IPath folderPath )
        {
            final IResource folder = ResourcesPlugin.getWorkspace().getRoot().getFolder( folderPath );

            return new Root( this, IPackageFragmentRoot.K_SOURCE, folder.getName(), folder, folderPath );
        }

        /**
         * Tries each split of the name into package and type (the type's nested names joined by
         * '$' or '.'), first the longest package, in each entry of the class path in turn.
         */
        @Override
        public IType findType( final String fullyQualifiedName ) throws JavaModelException
        {
            final String[] segments = fullyQualifiedName.split( "\\." );
            final IClasspathEntry[] entries = getResolvedClasspath( true );

            for( int p = segments.length - 1; p >= 0; p-- )
            {
                final String packageName = String.join( ".", Arrays.copyOfRange( segments, 0, p ) );
                final String[] names = String.join( "$", Arrays.copyOfRange( segments, p, segments.length ) ).split( "\\$" );

                for( final IClasspathEntry entry : entries )
                {
                    final IType type = entry.getEntryKind() == IClasspathEntry.CPE_SOURCE
                        ? findSourceType( entry.getPath(), packageName, names )
                        : findBinaryType( entry.getPath(), packageName, names );

                    if( type != null )
                    {
                        return type;
                    }
                }
            }
            // the JRE's own classes, as through Eclipse's JRE container
            if( ClassLoader.getPlatformClassLoader().getResource( fullyQualifiedName.replace( '.', '/' ) + ".class" ) != null )
            {
                final IPath jre = new Path( System.getProperty( "java.home" ) );
                return new Type( new Root( this, IPackageFragmentRoot.K_BINARY, "jre", null, jre ), fullyQualifiedName, null, jre, true );
            }
            return null;
        }

        private IType findSourceType( final IPath folderPath, final String packageName, final String[] names )
            throws JavaModelException
        {
            final Root root = sourceRoot( folderPath );
            final IFile file = ( (IContainer) root.resource )
                .getFile( new Path( packageName.replace( '.', '/' ) ).append( names[ 0 ] + ".java" ) );

            if( !file.exists() )
            {
                return null;
            }
            for( final String name : names )
            {
                if( !declares( file, name ) )
                {
                    return null;
                }
            }
            final String qualifiedName = qualify( packageName, String.join( "$", names ) );

            return new Type( new Unit( root, file ), qualifiedName, file, file.getFullPath(), false );
        }

        /** A jar is the workspace file of that path when there is one, else the file-system file. */
        private IType findBinaryType( final IPath jarPath, final String packageName, final String[] names )
            throws JavaModelException
        {
            final IFile jar = jarPath.segmentCount() < 2 ? null : ResourcesPlugin.getWorkspace().getRoot().getFile( jarPath );
            final IFile resource = jar != null && jar.exists() ? jar : null;
            final File file = resource != null ? resource.getLocation().toFile() : jarPath.toFile();
            final String qualifiedName = qualify( packageName, String.join( "$", names ) );

            // A lib entry that names a class folder rather than a jar finds no type in this stub,
            // whereas JDT also looks up types in class folders on the class path.
            if( !file.isFile() )
            {
                return null;
            }
            try( JarFile jarFile = new JarFile( file ) )
            {
                if( jarFile.getEntry( qualifiedName.replace( '.', '/' ) + ".class" ) == null )
                {
                    return null;
                }
            }
            catch( IOException e )
            {
                throw new JavaModelException( e, 0 );
            }
            final Root root = new Root( this, IPackageFragmentRoot.K_BINARY, file.getName(), resource, jarPath );

            return new Type( root, qualifiedName, resource, jarPath, true );
        }
    }

    static final class Entry implements IClasspathEntry
    {
        private final int kind;
        private final IPath path;

        Entry( final int kind, final IPath path )
        {
            this.kind = kind;
            this.path = path;
        }

        @Override
        public int getEntryKind()
        {
            return this.kind;
        }

        @Override
        public IPath getPath()
        {
            return this.path;
        }
    }

    static final class Root extends JavaElement implements IPackageFragmentRoot
    {
        private final int rootKind;

        Root( final JavaProject project, final int rootKind, final String name, final IResource resource, final IPath path )
        {
            super( PACKAGE_FRAGMENT_ROOT, name, project, resource, path );
            this.rootKind = rootKind;
        }

        @Override
        public int getKind()
        {
            return this.rootKind;
        }

        @Override
        public boolean isArchive()
        {
            return this.rootKind == K_BINARY;
        }
    }

    static final class Unit extends JavaElement implements ICompilationUnit
    {
        Unit( final JavaElement parent, final IFile file )
        {
            super( COMPILATION_UNIT, file.getName(), parent, file, file.getFullPath() );
        }

        /**
         * The type named like the file, in the package of the file's folders under its source
         * folder; null when the file is under no source folder or does not declare that type.
         */
        @Override
        public IType findPrimaryType()
        {
            if( !( this.parent instanceof Root ) )
            {
                return null;
            }
            final IFile file = (IFile) this.resource;
            final String typeName = file.getFullPath().removeFileExtension().lastSegment();
            final String[] folders = file.getFullPath().removeFirstSegments( this.parent.path.segmentCount() )
                .removeLastSegments( 1 ).segments();

            try
            {
                return declares( file, typeName )
                    ? new Type( this, qualify( String.join( ".", folders ), typeName ), file, this.path, false ) : null;
            }
            catch( JavaModelException e )
            {
                return null;
            }
        }
    }

    static final class Type extends JavaElement implements IType
    {
        private final String qualifiedName;
        private final boolean binary;

        Type( final JavaElement parent, final String qualifiedName, final IResource resource, final IPath path,
              final boolean binary )
        {
            super( TYPE, qualifiedName.substring( qualifiedName.replace( '$', '.' ).lastIndexOf( '.' ) + 1 ), parent,
                   resource, path );
            this.qualifiedName = qualifiedName;
            this.binary = binary;
        }

        @Override
        public String getFullyQualifiedName()
        {
            return this.qualifiedName;
        }

        @Override
        public ICompilationUnit getCompilationUnit()
        {
            return this.binary ? null : (ICompilationUnit) this.parent;
        }

        @Override
        public boolean isBinary()
        {
            return this.binary;
        }
    }
}
