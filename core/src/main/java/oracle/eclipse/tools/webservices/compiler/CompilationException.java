package oracle.eclipse.tools.webservices.compiler;

/**
 * A web service that does not compile; the message carries the compiler's errors.
 */
public class CompilationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CompilationException( final String message )
    {
        super( message );
    }

    public CompilationException( final Throwable cause )
    {
        super( cause );
    }
}
