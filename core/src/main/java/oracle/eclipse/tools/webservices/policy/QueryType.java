package oracle.eclipse.tools.webservices.policy;

import java.util.Collections;
import java.util.List;

/**
 * Whether policies are queried for a service or for a client, and the policy subject they attach
 * to.
 */
public enum QueryType
{
    SERVER( "binding.server" ), //$NON-NLS-1$
    CLIENT( "binding.client" ); //$NON-NLS-1$

    private final String attachTo;

    QueryType( final String attachTo )
    {
        this.attachTo = attachTo;
    }

    public List<String> getAttachTo()
    {
        return Collections.singletonList( this.attachTo );
    }
}
