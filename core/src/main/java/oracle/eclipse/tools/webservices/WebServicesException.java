package oracle.eclipse.tools.webservices;

/**
 * A failure of the web-service tooling itself, as opposed to an invalid service.
 */
public class WebServicesException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WebServicesException( final Throwable cause )
    {
        super( cause );
    }
}
