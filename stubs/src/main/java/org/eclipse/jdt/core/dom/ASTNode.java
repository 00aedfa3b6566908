// Stand-in for Eclipse JDT's org.eclipse.jdt.core.dom (the host IDE): a syntax tree without bindings.
package org.eclipse.jdt.core.dom;

public abstract class ASTNode
{
    final ASTNode parent;

    ASTNode( final ASTNode parent )
    {
        this.parent = parent;
    }

    public ASTNode getParent()
    {
        return this.parent;
    }

    public ASTNode getRoot()
    {
        ASTNode node = this;

        while( node.parent != null )
        {
            node = node.parent;
        }
        return node;
    }
}
