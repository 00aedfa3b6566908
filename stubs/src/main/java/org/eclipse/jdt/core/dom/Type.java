// Stand-in for Eclipse JDT's org.eclipse.jdt.core.dom (the host IDE): a syntax tree without bindings.
package org.eclipse.jdt.core.dom;

public class Type extends ASTNode
{
    private final String text;

    Type( final ASTNode parent, final String text )
    {
        super( parent );
        this.text = text;
    }

    /**
     * The type as the source writes it, white space removed, e.g. "java.util.List<String>".
     */
    @Override
    public String toString()
    {
        return this.text;
    }
}
