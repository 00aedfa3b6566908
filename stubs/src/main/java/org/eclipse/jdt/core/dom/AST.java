// Stand-in for Eclipse JDT's org.eclipse.jdt.core.dom (the host IDE): a syntax tree without bindings.
package org.eclipse.jdt.core.dom;

public final class AST
{
    /** The Java 5 language level. */
    public static final int JLS3 = 3;

    private AST()
    {
    }
}
