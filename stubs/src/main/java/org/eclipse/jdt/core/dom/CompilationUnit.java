// Stand-in for Eclipse JDT's org.eclipse.jdt.core.dom (the host IDE): a syntax tree without bindings.
package org.eclipse.jdt.core.dom;

import java.util.ArrayList;
import java.util.List;

public class CompilationUnit extends ASTNode
{
    final List<TypeDeclaration> types = new ArrayList<>();

    CompilationUnit()
    {
        super( null );
    }

    /**
     * The top-level classes and interfaces, in source order.
     */
    @SuppressWarnings( "rawtypes" )
    public List types()
    {
        return this.types;
    }
}
