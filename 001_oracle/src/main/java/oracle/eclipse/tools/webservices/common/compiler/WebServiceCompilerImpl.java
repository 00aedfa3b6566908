/*
 * Implements WebServiceCompiler. Only getFirstServiceUri does any work: it takes the first port of
 * a Jws that has a service URI and returns that URI, ending in the service name.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import com.sun.mirror.declaration.TypeDeclaration;

import java.util.Collection;
import java.util.Iterator;

import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.compiler.CompilationException;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;
import oracle.eclipse.tools.webservices.compiler.Jws;
import oracle.eclipse.tools.webservices.compiler.PortInfo;
import oracle.eclipse.tools.webservices.compiler.WebServiceCompiler;

import org.eclipse.core.resources.IContainer;

public class WebServiceCompilerImpl implements WebServiceCompiler
{
    public WebServiceCompilerImpl( final WebServiceProject project, final String[] classpath )
    {
    }

    public void setOutputFolder( final IContainer outputFolder )
    {
    }

    @Override
    public void compile() throws WebServicesException, CompilationException
    {
    }

    @Override
    public void validate(Collection<TypeDeclaration> types) {
        
    }
    
    /**
     * Walks the ports in iterator order and skips those with a null URI. It returns on the first
     * non-null URI, so later ports are never examined. Returns null when no port has a URI.
     */
    @Override
    public String getFirstServiceUri(final Jws jws)
        throws WebServicesException, InvalidWebServiceException
    {
        final Iterator<PortInfo> ports = jws.getPorts();
        
        while( ports.hasNext() )
        {
            final PortInfo port = ports.next();
            final String uri = port.getServiceUri();
            
            if( uri != null )
            {
                // This is a plain suffix test. "/ctx/Hello" with service "Hello" is returned
                // as-is, and so is "/ctx/SayHello", because it also ends in "Hello".
                if( uri.endsWith( jws.getServiceName() ) )
                {
                    return uri;
                }
                else
                {
                    // Appends the service name with exactly one slash: "/ctx/" gives "/ctx/Hello"
                    // and "/ctx" gives "/ctx/Hello".
                    return uri.endsWith( "/" ) ? uri + jws.getServiceName() : uri + "/" +jws.getServiceName();
                }
            }
        }
        
        return null;                    
    }

}
