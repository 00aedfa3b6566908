/*
 * Describes a signature by type-name strings and compares only simple names.
 * java.util.List<String> and List therefore match, and so do two different types that share a
 * simple name. Constructors never match.
 */
package oracle.eclipse.tools.webservices.model.reader;

import java.util.List;

import oracle.eclipse.tools.common.util.jdt.ParameterizedTypeUtil;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A method by name, return type and parameter types, found in a DOM type without bindings: types
 * match when their simple names do, type arguments aside.
 */
public class ASTMethod
{
    private final String returnType;
    private final String name;
    private final List<String> parameterTypes;

    public ASTMethod( final String returnType, final String name, final List<String> parameterTypes )
    {
        this.returnType = returnType;
        this.name = name;
        this.parameterTypes = parameterTypes;
    }

    /**
     * The first method of the type that matches, or null.
     */
    public MethodDeclaration findFirstMethodDeclaration( final TypeDeclaration type )
    {
        for( final MethodDeclaration method : type.getMethods() )
        {
            // Name, return type and parameter count are checked first; parameters are compared
            // only for methods that pass.
            if( method.isConstructor() || !this.name.equals( method.getName().getIdentifier() )
                    || !sameType( this.returnType, method.getReturnType2() )
                    || method.parameters().size() != this.parameterTypes.size() )
            {
                continue;
            }
            boolean match = true;
            for( int i = 0; i < this.parameterTypes.size() && match; i++ )
            {
                match = sameType( this.parameterTypes.get( i ), ((SingleVariableDeclaration) method.parameters().get( i )).getType() );
            }
            if( match )
            {
                return method;
            }
        }
        return null;
    }

    private static boolean sameType( final String qualified, final Type type )
    {
        // A null DOM type never matches.
        return type != null && simpleName( qualified ).equals( simpleName( type.toString() ) );
    }

    private static String simpleName( final String typeName )
    {
        // Example: a.b.Outer$Inner<x.Y>[] loses its type arguments, the $ becomes a dot, giving
        // a.b.Outer.Inner[], and Inner[] after the last dot is kept. Array suffixes must therefore
        // agree.
        final String erased = ParameterizedTypeUtil.getGenericType( typeName ).replace( '$', '.' );
        return erased.substring( erased.lastIndexOf( '.' ) + 1 );
    }
}
