package oracle.eclipse.tools.webservices.compiler;

import com.sun.mirror.declaration.TypeDeclaration;

import java.util.Collection;

import oracle.eclipse.tools.webservices.WebServicesException;

/**
 * Compiles web services into their WSDL and deployment artifacts.
 */
public interface WebServiceCompiler
{
    void compile() throws WebServicesException, CompilationException;

    /**
     * Validates the services of the given types (all of them for null), reporting to the log.
     */
    void validate( Collection<TypeDeclaration> types );

    /**
     * Whether the last validation or compilation found errors; a compiler that keeps no build
     * state has none.
     */
    default boolean hasErrors()
    {
        return false;
    }

    /**
     * The URI of the first port of the service that has one; null for a compiler that does not
     * read ports.
     */
    default String getFirstServiceUri( final Jws jws ) throws WebServicesException, InvalidWebServiceException
    {
        return null;
    }
}
