/*
 * Wraps an Eclipse project and its Java model and maps the fixed folders that the web-service
 * build reads and writes. The WSDL folder and the output WEB-INF both hang off the output web
 * root. The context root comes from the component settings file and falls back to the project
 * name. findWebServices walks the source folders of the resolved class path and reads each file's
 * primary type through one shared APT environment.
 */
package oracle.eclipse.tools.webservices;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.apt.core.env.EnvironmentFactory;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A web project holding web services: its input folders under WebContent/WEB-INF and its build
 * output under build/ (web root build/weboutput, Java source build/src).
 */
public class WebServiceProject
{
    private static final String COMPONENT_FILE = ".settings/org.eclipse.wst.common.component"; //$NON-NLS-1$

    private final IProject project;
    private final IJavaProject javaProject;

    public WebServiceProject( final IProject project )
    {
        this.project = project;
        // May be null; findWebServices then finds nothing.
        this.javaProject = JavaCore.create( project );
    }

    public WebServiceProject( final IJavaProject javaProject )
    {
        this.project = javaProject.getProject();
        this.javaProject = javaProject;
    }

    public IProject getProject()
    {
        return this.project;
    }

    public IJavaProject getJavaProject()
    {
        return this.javaProject;
    }

    public String getProjectName()
    {
        return this.project.getName();
    }

    /**
     * The context-root property of the project's web module, else the project's name.
     */
    public String getContextRoot()
    {
        final IFile component = this.project.getFile( COMPONENT_FILE );
        if( component.exists() )
        {
            try
            {
                // Parses the file on disk, not through the workspace; any parse or I/O failure
                // falls through to the project name.
                final NodeList properties = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse( component.getLocation().toFile() ).getElementsByTagName( "property" ); //$NON-NLS-1$
                for( int i = 0; i < properties.getLength(); i++ )
                {
                    final Element property = (Element) properties.item( i );
                    // The first property named context-root wins, so <property name="context-root"
                    // value="shop"/> gives shop. A missing value attribute yields an empty string,
                    // which is returned as is.
                    if( "context-root".equals( property.getAttribute( "name" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        return property.getAttribute( "value" ); //$NON-NLS-1$
                    }
                }
            }
            catch( final Exception e )
            {
                // an unreadable component file names no context root
            }
        }
        return getProjectName();
    }

    public IFolder getInputWebInf()
    {
        return this.project.getFolder( "WebContent/WEB-INF" ); //$NON-NLS-1$
    }

    public IFolder getInputPoliciesFolder()
    {
        return getInputWebInf().getFolder( "policies" ); //$NON-NLS-1$
    }

    private IFolder getOutputWebRoot()
    {
        return this.project.getFolder( "build/weboutput" ); //$NON-NLS-1$
    }

    private IFolder getOutputWebInf()
    {
        return getOutputWebRoot().getFolder( "WEB-INF" ); //$NON-NLS-1$
    }

    public IPath getOutputWsdlFolder()
    {
        // A file-system path, for copying with java.io; the folder need not exist yet.
        return getOutputWebRoot().getFolder( "wsdls" ).getLocation(); //$NON-NLS-1$
    }

    public IPath getOutputPoliciesFolder()
    {
        return getOutputWebInf().getFolder( "policies" ).getLocation(); //$NON-NLS-1$
    }

    /**
     * Leaves an empty output WEB-INF folder.
     */
    public void ensureEmptyOutputWebInfFolder( final IProgressMonitor monitor ) throws CoreException
    {
        final IFolder webInf = getOutputWebInf();
        // Deleting first drops what an earlier build left behind. IFolder.create makes no parent
        // folders, so build/weboutput must already exist.
        if( webInf.exists() )
        {
            webInf.delete( true, monitor );
        }
        webInf.create( true, true, monitor );
    }

    /**
     * Makes the folder that generated Java source goes to.
     */
    public void ensureOutputSourceFolder( final IProgressMonitor monitor ) throws CoreException
    {
        final IFolder src = this.project.getFolder( "build/src" ); //$NON-NLS-1$
        // An existing folder and its sources are kept; build/ must exist for create to succeed.
        if( !src.exists() )
        {
            src.create( true, true, monitor );
        }
    }

    /**
     * The compilation units of the source folders whose primary type is a @WebService.
     */
    public Collection<ICompilationUnit> findWebServices() throws WebServicesException
    {
        final List<ICompilationUnit> services = new ArrayList<ICompilationUnit>();
        if( this.javaProject == null )
        {
            return services;
        }
        try
        {
            // Made from the first unit that has a primary type, then reused for all later units.
            // It stays null when no file has one.
            AnnotationProcessorEnvironment env = null;
            // Passing true skips class path entries that cannot be resolved instead of failing;
            // only source entries are scanned.
            for( final IClasspathEntry entry : this.javaProject.getResolvedClasspath( true ) )
            {
                if( entry.getEntryKind() != IClasspathEntry.CPE_SOURCE )
                {
                    continue;
                }
                // A source entry's path is workspace-relative, such as /proj/src, so it is
                // resolved against the workspace root.
                final IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder( entry.getPath() );
                for( final IFile file : getFilesWithExtension( folder, "java" ) ) //$NON-NLS-1$
                {
                    final ICompilationUnit unit = JavaCore.createCompilationUnitFrom( file );
                    // A file whose name matches no top-level type gives null and is skipped.
                    final IType type = unit.findPrimaryType();
                    if( type == null )
                    {
                        continue;
                    }
                    if( env == null )
                    {
                        env = EnvironmentFactory.getEnvironment( unit, this.javaProject );
                    }
                    final TypeDeclaration decl = env.getTypeDeclaration( type.getFullyQualifiedName() );
                    // Only the primary type is checked; other top-level types in the same file are
                    // ignored.
                    if( decl != null && decl.getAnnotation( WebService.class ) != null )
                    {
                        services.add( unit );
                    }
                }
            }
        }
        catch( final CoreException e )
        {
            // Wraps Java model failures so that callers see one tooling exception type.
            throw new WebServicesException( e );
        }
        return services;
    }

    /**
     * The files under the container, at any depth, with that extension.
     */
    public static Collection<IFile> getFilesWithExtension( final IContainer container, final String extension )
    {
        final List<IFile> files = new ArrayList<IFile>();
        if( !container.exists() )
        {
            return files;
        }
        try
        {
            container.accept( new IResourceVisitor()
            {
                @Override
                public boolean visit( final IResource resource )
                {
                    // The added dot makes java match A.java but not a file named Ajava. Folders
                    // are visited but never collected.
                    if( resource.getType() == IResource.FILE && resource.getName().endsWith( "." + extension ) ) //$NON-NLS-1$
                    {
                        files.add( (IFile) resource );
                    }
                    // Returning true descends into every child folder.
                    return true;
                }
            } );
        }
        catch( final CoreException e )
        {
            // a folder that cannot be read holds no files
        }
        return files;
    }
}
