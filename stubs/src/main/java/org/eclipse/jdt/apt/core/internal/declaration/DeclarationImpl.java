// Stand-in for Eclipse's APT (the host IDE): mirror declarations over javac's javax.lang.model
// elements; two declarations are equal when they wrap the same element.
package org.eclipse.jdt.apt.core.internal.declaration;

import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.EnumConstantDeclaration;
import com.sun.mirror.declaration.EnumDeclaration;
import com.sun.mirror.declaration.ExecutableDeclaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;
import com.sun.mirror.util.SourcePosition;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.LineMap;
import com.sun.source.util.TreePath;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;

public class DeclarationImpl implements Declaration
{
    final Element element;
    final EnvImpl env;

    DeclarationImpl( final Element element, final EnvImpl env )
    {
        this.element = element;
        this.env = env;
    }

    @Override
    public String getDocComment()
    {
        return this.env.elements.getDocComment( this.element );
    }

    @Override
    public Collection<AnnotationMirror> getAnnotationMirrors()
    {
        final List<AnnotationMirror> out = new ArrayList<>();

        for( javax.lang.model.element.AnnotationMirror a : this.element.getAnnotationMirrors() )
        {
            // An annotation whose type javac could not resolve has no mirror type.
            if( a.getAnnotationType().getKind() == TypeKind.DECLARED )
            {
                out.add( new AnnotationMirrorImpl( a, this.env ) );
            }
        }
        return out;
    }

    @Override
    public <A extends Annotation> A getAnnotation( final Class<A> annotationType )
    {
        return this.element.getAnnotation( annotationType );
    }

    @Override
    public Collection<Modifier> getModifiers()
    {
        final List<Modifier> out = new ArrayList<>();

        for( javax.lang.model.element.Modifier m : this.element.getModifiers() )
        {
            for( Modifier n : Modifier.values() )
            {
                if( n.name().equals( m.name() ) )
                {
                    out.add( n );
                }
            }
        }
        return out;
    }

    @Override
    public String getSimpleName()
    {
        return this.element.getSimpleName().toString();
    }

    /**
     * Where the declaration starts in its source file; null for one read from a class file.
     */
    @Override
    public SourcePosition getPosition()
    {
        final TreePath path = this.env.trees.getPath( this.element );
        final CompilationUnitTree unit = path == null ? null : path.getCompilationUnit();
        final long pos = unit == null ? -1 : this.env.trees.getSourcePositions().getStartPosition( unit, path.getLeaf() );

        if( pos < 0 )
        {
            return null;
        }

        final LineMap lines = unit.getLineMap();
        return new Position( new File( unit.getSourceFile().toUri() ), (int) lines.getLineNumber( pos ),
                             (int) lines.getColumnNumber( pos ) );
    }

    /**
     * The type this declaration is a member of, or null.
     */
    public TypeDeclaration getDeclaringType()
    {
        final Element outer = this.element.getEnclosingElement();
        return outer instanceof TypeElement ? (TypeDeclaration) this.env.declaration( outer ) : null;
    }

    @Override
    public boolean equals( final Object o )
    {
        return o instanceof DeclarationImpl && ( (DeclarationImpl) o ).element.equals( this.element );
    }

    @Override
    public int hashCode()
    {
        return this.element.hashCode();
    }

    @Override
    public String toString()
    {
        return this.element.toString();
    }

    record Position( File file, int line, int column ) implements SourcePosition
    {
    }

    static class ExecutableDeclarationImpl extends DeclarationImpl implements ExecutableDeclaration
    {
        ExecutableDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        @Override
        public Collection<ParameterDeclaration> getParameters()
        {
            return this.env.list( ( (ExecutableElement) this.element ).getParameters() );
        }

        @Override
        public Collection<ReferenceType> getThrownTypes()
        {
            return this.env.list( ( (ExecutableElement) this.element ).getThrownTypes() );
        }
    }

    static class ConstructorDeclarationImpl extends ExecutableDeclarationImpl implements ConstructorDeclaration
    {
        ConstructorDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        /**
         * A constructor is named after its class.
         */
        @Override
        public String getSimpleName()
        {
            return this.element.getEnclosingElement().getSimpleName().toString();
        }
    }

    static class MethodDeclarationImpl extends ExecutableDeclarationImpl implements MethodDeclaration
    {
        MethodDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        @Override
        public TypeMirror getReturnType()
        {
            return this.env.type( ( (ExecutableElement) this.element ).getReturnType() );
        }
    }

    static class AnnotationTypeElementDeclarationImpl extends MethodDeclarationImpl
        implements AnnotationTypeElementDeclaration
    {
        AnnotationTypeElementDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        @Override
        public AnnotationValue getDefaultValue()
        {
            final javax.lang.model.element.AnnotationValue value = ( (ExecutableElement) this.element ).getDefaultValue();
            return value == null ? null : new AnnotationMirrorImpl.AnnotationValueImpl( value, this.env );
        }

        @Override
        public AnnotationTypeDeclaration getDeclaringType()
        {
            return (AnnotationTypeDeclaration) super.getDeclaringType();
        }
    }

    static class FieldDeclarationImpl extends DeclarationImpl implements FieldDeclaration
    {
        FieldDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        @Override
        public TypeMirror getType()
        {
            return this.env.type( this.element.asType() );
        }
    }

    static class EnumConstantDeclarationImpl extends FieldDeclarationImpl implements EnumConstantDeclaration
    {
        EnumConstantDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        @Override
        public EnumDeclaration getDeclaringType()
        {
            return (EnumDeclaration) super.getDeclaringType();
        }
    }

    static class ParameterDeclarationImpl extends DeclarationImpl implements ParameterDeclaration
    {
        ParameterDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        @Override
        public TypeMirror getType()
        {
            return this.env.type( this.element.asType() );
        }
    }
}
