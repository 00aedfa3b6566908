// Stand-in for Eclipse JDT's org.eclipse.jdt.core.dom (the host IDE): a syntax tree without bindings.
package org.eclipse.jdt.core.dom;

import java.util.ArrayList;
import java.util.List;

public class MethodDeclaration extends ASTNode
{
    SimpleName name;
    boolean isConstructor;
    Type returnType;
    final List<SingleVariableDeclaration> parameters = new ArrayList<>();

    MethodDeclaration( final ASTNode parent )
    {
        super( parent );
    }

    public SimpleName getName()
    {
        return this.name;
    }

    public boolean isConstructor()
    {
        return this.isConstructor;
    }

    /**
     * The return type, or null for a constructor.
     */
    public Type getReturnType2()
    {
        return this.returnType;
    }

    @SuppressWarnings( "rawtypes" )
    public List parameters()
    {
        return this.parameters;
    }
}
