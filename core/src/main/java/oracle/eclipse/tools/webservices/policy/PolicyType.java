package oracle.eclipse.tools.webservices.policy;

/**
 * The kinds of OWSM policies; each name is the OWSM policy category.
 */
public enum PolicyType
{
    SECURITY( "security" ), //$NON-NLS-1$
    MANAGEMENT( "management" ), //$NON-NLS-1$
    MTOM( "mtom" ), //$NON-NLS-1$
    ADDRESSING( "addressing" ), //$NON-NLS-1$
    RELIABILITY( "reliability" ); //$NON-NLS-1$

    private final String name;

    PolicyType( final String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }
}
