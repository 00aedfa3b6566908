// Stand-in for Eclipse JDT's org.eclipse.jdt.core.dom (the host IDE): a syntax tree without bindings.
package org.eclipse.jdt.core.dom;

import java.util.ArrayList;
import java.util.List;

public class TypeDeclaration extends ASTNode
{
    SimpleName name;
    boolean isInterface;
    final List<MethodDeclaration> methods = new ArrayList<>();

    TypeDeclaration( final ASTNode parent )
    {
        super( parent );
    }

    public SimpleName getName()
    {
        return this.name;
    }

    public boolean isInterface()
    {
        return this.isInterface;
    }

    public MethodDeclaration[] getMethods()
    {
        return this.methods.toArray( new MethodDeclaration[ 0 ] );
    }
}
