/*
 * The constructor does all the work and throws rather than leaving a partial factory. It finds the
 * unit's primary type, reads its APT declaration, requires @WebService on it, and maps the
 * declaration's source position back to a workspace file. createJws then pairs that declaration
 * with that file.
 */
package oracle.eclipse.tools.webservices.compiler;

import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.util.SourcePosition;

import javax.jws.WebService;

import oracle.eclipse.tools.webservices.WebServicesException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.apt.core.env.EnvironmentFactory;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

/**
 * Reads a compilation unit's primary type through the APT environment and makes the Jws of the
 * web service it declares.
 */
public final class JwsFactory
{
    private final TypeDeclaration type;
    private final IFile typeFile;

    public JwsFactory( final ICompilationUnit unit ) throws WebServicesException, InvalidWebServiceException
    {
        final IType primary = unit.findPrimaryType();
        if( primary == null )
        {
            throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception( unit.getElementName() );
        }
        // A new APT environment is made for each factory, from the unit and its own Java project.
        this.type = EnvironmentFactory.getEnvironment( unit, unit.getJavaProject() ).getTypeDeclaration( primary.getFullyQualifiedName() );
        if( this.type == null || this.type.getAnnotation( WebService.class ) == null )
        {
            throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception( unit.getElementName() );
        }
        final SourcePosition pos = this.type.getPosition();
        // No source position gives an empty array and so NO_FILE. When several workspace files
        // share one location, as through linked folders, the first one is used.
        final IFile[] files = pos == null ? new IFile[ 0 ]
                : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation( new Path( pos.file().getAbsolutePath() ) );
        if( files.length == 0 || !files[ 0 ].exists() )
        {
            throw InvalidWebServiceException.InvalidServiceReason.NO_FILE.exception( this.type.getQualifiedName() );
        }
        this.typeFile = files[ 0 ];
    }

    public IFile getTypeFile()
    {
        return this.typeFile;
    }

    public Jws createJws()
    {
        return new Jws( this.type, this.typeFile );
    }
}
