package oracle.eclipse.tools.webservices.compiler;

/**
 * A compilation unit that is no valid web service, with the reason why.
 */
public class InvalidWebServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public enum InvalidServiceReason
    {
        /** The unit's type cannot be read as Java. */
        JAVA_ERROR( "Not a valid Java web service: " ), //$NON-NLS-1$
        /** The type's source file is not in the workspace. */
        NO_FILE( "No workspace file holds the web service " ); //$NON-NLS-1$

        private final String text;

        InvalidServiceReason( final String text )
        {
            this.text = text;
        }

        public InvalidWebServiceException exception( final String name )
        {
            return exception( name, null );
        }

        public InvalidWebServiceException exception( final String name, final Throwable cause )
        {
            return new InvalidWebServiceException( this.text + name, cause );
        }
    }

    private InvalidWebServiceException( final String message, final Throwable cause )
    {
        super( message, cause );
    }
}
