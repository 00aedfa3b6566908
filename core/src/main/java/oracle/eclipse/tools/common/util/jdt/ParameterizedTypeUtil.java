package oracle.eclipse.tools.common.util.jdt;

/**
 * Reads type names written with type arguments, such as java.util.Map<K, java.util.List<V>>[].
 */
public final class ParameterizedTypeUtil
{
    private ParameterizedTypeUtil()
    {
    }

    public static boolean isParameterizedType( final String typeName )
    {
        return typeName != null && typeName.indexOf( '<' ) > 0;
    }

    /**
     * The name without its type arguments, nested ones included; an array suffix stays.
     */
    public static String getGenericType( final String typeName )
    {
        if( !isParameterizedType( typeName ) )
        {
            return typeName;
        }
        final StringBuilder sb = new StringBuilder();
        int depth = 0;
        for( final char c : typeName.toCharArray() )
        {
            if( c == '<' )
            {
                depth++;
            }
            else if( c == '>' )
            {
                depth--;
            }
            else if( depth == 0 )
            {
                sb.append( c );
            }
        }
        return sb.toString().trim();
    }
}
