// Stand-in for Eclipse JDT's org.eclipse.jdt.core.dom (the host IDE): a syntax tree without bindings,
// parsed by the JDK's own javac parser.
package org.eclipse.jdt.core.dom;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.List;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.eclipse.core.runtime.IProgressMonitor;

public class ASTParser
{
    private char[] source;

    private ASTParser()
    {
    }

    /**
     * The level is ignored and any value is accepted, unlike JDT, which rejects a level it does
     * not know and parses by the one it is given.
     */
    public static ASTParser newParser( final int level )
    {
        return new ASTParser();
    }

    /**
     * Bindings are never resolved here.
     */
    public void setResolveBindings( final boolean resolve )
    {
    }

    public void setSource( final char[] source )
    {
        this.source = source;
    }

    /**
     * Parses the source into a CompilationUnit of its top-level classes and interfaces, their
     * methods and parameters; syntax errors are passed over as javac's parser recovers.
     */
    public ASTNode createAST( final IProgressMonitor monitor )
    {
        if( this.source == null )
        {
            throw new IllegalStateException( "no source" ); //$NON-NLS-1$
        }

        final String text = new String( this.source );
        final JavaFileObject file = new SimpleJavaFileObject( URI.create( "string:///Source.java" ), //$NON-NLS-1$
                                                              JavaFileObject.Kind.SOURCE )
        {
            @Override
            public CharSequence getCharContent( final boolean ignoreEncodingErrors )
            {
                return text;
            }
        };
        final JavacTask task = (JavacTask) ToolProvider.getSystemJavaCompiler()
            .getTask( null, null, diagnostic -> {}, List.of( "-proc:none" ), null, List.of( file ) ); //$NON-NLS-1$
        final CompilationUnit unit = new CompilationUnit();

        try
        {
            for( CompilationUnitTree tree : task.parse() )
            {
                for( Tree t : tree.getTypeDecls() )
                {
                    // Enums, records and annotation types are dropped here, unlike JDT, whose
                    // types() also holds enum and annotation type declarations; fields and nested
                    // types are not kept either.
                    if( t.getKind() == Tree.Kind.CLASS || t.getKind() == Tree.Kind.INTERFACE )
                    {
                        unit.types.add( type( unit, (ClassTree) t ) );
                    }
                }
            }
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
        return unit;
    }

    private static TypeDeclaration type( final ASTNode parent, final ClassTree tree )
    {
        final TypeDeclaration type = new TypeDeclaration( parent );
        type.name = new SimpleName( type, tree.getSimpleName().toString() );
        type.isInterface = tree.getKind() == Tree.Kind.INTERFACE;

        for( Tree member : tree.getMembers() )
        {
            if( member.getKind() == Tree.Kind.METHOD )
            {
                final MethodTree m = (MethodTree) member;
                final MethodDeclaration method = new MethodDeclaration( type );
                method.isConstructor = m.getReturnType() == null;
                method.name = new SimpleName( method, method.isConstructor ? type.name.getIdentifier()
                    : m.getName().toString() );
                method.returnType = method.isConstructor ? null : new Type( method, text( m.getReturnType() ) );

                for( VariableTree p : m.getParameters() )
                {
                    final SingleVariableDeclaration parameter = new SingleVariableDeclaration( method );
                    parameter.name = new SimpleName( parameter, p.getName().toString() );
                    // JDT instead keeps the element type here and records the variable arity or
                    // the extra dimensions apart.
                    parameter.type = new Type( parameter, text( p.getType() ) );
                    method.parameters.add( parameter );
                }
                type.methods.add( method );
            }
        }
        return type;
    }

    /**
     * A type as javac prints it back, which is as written, without white space; a variable-arity
     * or C-style array parameter prints as an array type.
     */
    private static String text( final Tree type )
    {
        return type.toString().replaceAll( "\\s", "" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
