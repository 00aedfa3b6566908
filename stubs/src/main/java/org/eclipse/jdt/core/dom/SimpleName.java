// Stand-in for Eclipse JDT's org.eclipse.jdt.core.dom (the host IDE): a syntax tree without bindings.
package org.eclipse.jdt.core.dom;

public class SimpleName extends ASTNode
{
    private final String identifier;

    SimpleName( final ASTNode parent, final String identifier )
    {
        super( parent );
        this.identifier = identifier;
    }

    public String getIdentifier()
    {
        return this.identifier;
    }

    @Override
    public String toString()
    {
        return this.identifier;
    }
}
