// Stand-in for Eclipse JDT's org.eclipse.jdt.core.dom (the host IDE): a syntax tree without bindings.
package org.eclipse.jdt.core.dom;

public class SingleVariableDeclaration extends ASTNode
{
    SimpleName name;
    Type type;

    SingleVariableDeclaration( final ASTNode parent )
    {
        super( parent );
    }

    public SimpleName getName()
    {
        return this.name;
    }

    public Type getType()
    {
        return this.type;
    }
}
