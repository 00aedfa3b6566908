// Stand-in for Eclipse's APT (the host IDE): mirror types over javac's javax.lang.model types.
package org.eclipse.jdt.apt.core.internal.declaration;

import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.AnnotationType;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/**
 * There is no equals override, so two mirrors of the same javac type are equal only when they are
 * the same object. The mirror API's TypeMirror.equals instead tests whether both represent the
 * same type.
 */
public class TypeMirrorImpl implements TypeMirror
{
    final javax.lang.model.type.TypeMirror type;
    final EnvImpl env;

    TypeMirrorImpl( final javax.lang.model.type.TypeMirror type, final EnvImpl env )
    {
        this.type = type;
        this.env = env;
    }

    @Override
    public String toString()
    {
        return this.type.toString();
    }

    static class ReferenceTypeImpl extends TypeMirrorImpl implements ReferenceType
    {
        ReferenceTypeImpl( final javax.lang.model.type.TypeMirror type, final EnvImpl env )
        {
            super( type, env );
        }
    }

    static class ArrayTypeImpl extends ReferenceTypeImpl implements ArrayType
    {
        ArrayTypeImpl( final javax.lang.model.type.TypeMirror type, final EnvImpl env )
        {
            super( type, env );
        }

        @Override
        public TypeMirror getComponentType()
        {
            return this.env.type( ( (javax.lang.model.type.ArrayType) this.type ).getComponentType() );
        }
    }

    abstract static class DeclaredTypeImpl extends ReferenceTypeImpl implements DeclaredType
    {
        DeclaredTypeImpl( final javax.lang.model.type.TypeMirror type, final EnvImpl env )
        {
            super( type, env );
        }

        @Override
        public TypeDeclaration getDeclaration()
        {
            return (TypeDeclaration) this.env.declaration( ( (javax.lang.model.type.DeclaredType) this.type ).asElement() );
        }

        @Override
        public DeclaredType getContainingType()
        {
            final Element outer = ( (javax.lang.model.type.DeclaredType) this.type ).asElement().getEnclosingElement();
            return outer instanceof TypeElement ? (DeclaredType) this.env.type( outer.asType() ) : null;
        }
    }

    static class ClassTypeImpl extends DeclaredTypeImpl implements ClassType
    {
        ClassTypeImpl( final javax.lang.model.type.TypeMirror type, final EnvImpl env )
        {
            super( type, env );
        }

        @Override
        public ClassDeclaration getDeclaration()
        {
            return (ClassDeclaration) super.getDeclaration();
        }
    }

    static class InterfaceTypeImpl extends DeclaredTypeImpl implements InterfaceType
    {
        InterfaceTypeImpl( final javax.lang.model.type.TypeMirror type, final EnvImpl env )
        {
            super( type, env );
        }

        @Override
        public InterfaceDeclaration getDeclaration()
        {
            return (InterfaceDeclaration) super.getDeclaration();
        }
    }

    static class AnnotationTypeImpl extends InterfaceTypeImpl implements AnnotationType
    {
        AnnotationTypeImpl( final javax.lang.model.type.TypeMirror type, final EnvImpl env )
        {
            super( type, env );
        }

        @Override
        public AnnotationTypeDeclaration getDeclaration()
        {
            return (AnnotationTypeDeclaration) super.getDeclaration();
        }
    }
}
