package oracle.eclipse.tools.webservices.compiler;

import com.sun.mirror.declaration.TypeDeclaration;

import java.util.Collections;
import java.util.Iterator;

import javax.jws.WebService;
import javax.xml.namespace.QName;

import oracle.eclipse.tools.webservices.WebServiceProject;

import org.eclipse.core.resources.IFile;

/**
 * A JAX-WS service class: its service name and namespace from @WebService, with the JAX-WS
 * defaults, and its one port, served under the project's context root.
 */
public class Jws
{
    private final TypeDeclaration type;
    private final IFile file;
    private final WebService annotation;

    public Jws( final TypeDeclaration type, final IFile file )
    {
        this.type = type;
        this.file = file;
        this.annotation = type.getAnnotation( WebService.class );
    }

    public IFile getFile()
    {
        return this.file;
    }

    public String getServiceName()
    {
        final String name = this.annotation.serviceName();
        return name.length() > 0 ? name : this.type.getSimpleName() + "Service"; //$NON-NLS-1$
    }

    /**
     * The service's name in its target namespace, by default http:// and the package's names in
     * reverse order.
     */
    public QName getServiceQName()
    {
        String namespace = this.annotation.targetNamespace();
        if( namespace.length() == 0 )
        {
            final String qualifiedName = this.type.getQualifiedName();
            final String[] pkg = qualifiedName.substring( 0, Math.max( 0, qualifiedName.lastIndexOf( '.' ) ) ).split( "\\." ); //$NON-NLS-1$
            final StringBuilder sb = new StringBuilder( "http://" ); //$NON-NLS-1$
            for( int i = pkg.length - 1; i >= 0; i-- )
            {
                sb.append( pkg[ i ] ).append( i > 0 ? "." : "/" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            namespace = sb.toString();
        }
        return new QName( namespace, getServiceName() );
    }

    public Iterator<PortInfo> getPorts()
    {
        final String contextRoot = new WebServiceProject( this.file.getProject() ).getContextRoot();
        return Collections.singletonList( new PortInfo( "/" + contextRoot ) ).iterator(); //$NON-NLS-1$
    }
}
