// Stand-in for Eclipse's APT (the host IDE): the base of every mirror type declaration, over a
// javac type element read from source or from a class file.
package org.eclipse.jdt.apt.core.internal.declaration;

import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.EnumDeclaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.type.TypeMirror;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;

public abstract class TypeDeclarationImpl extends DeclarationImpl implements TypeDeclaration
{
    TypeDeclarationImpl( final Element element, final EnvImpl env )
    {
        super( element, env );
    }

    @Override
    public String getQualifiedName()
    {
        return ( (TypeElement) this.element ).getQualifiedName().toString();
    }

    /**
     * The interfaces this type names, less those javac could not resolve.
     */
    @Override
    public Collection<InterfaceType> getSuperinterfaces()
    {
        final List<InterfaceType> out = new ArrayList<>();

        for( javax.lang.model.type.TypeMirror t : ( (TypeElement) this.element ).getInterfaces() )
        {
            final TypeMirror type = this.env.type( t );

            if( type instanceof InterfaceType )
            {
                out.add( (InterfaceType) type );
            }
        }
        return out;
    }

    /**
     * The fields declared here, enum constants included.
     */
    @Override
    public Collection<FieldDeclaration> getFields()
    {
        return this.env.list( ElementFilter.fieldsIn( this.element.getEnclosedElements() ) );
    }

    /**
     * The methods declared here, not the inherited ones.
     */
    <T> List<T> methods()
    {
        return this.env.list( ElementFilter.methodsIn( this.element.getEnclosedElements() ) );
    }

    @Override
    public Collection<TypeDeclaration> getNestedTypes()
    {
        return this.env.list( ElementFilter.typesIn( this.element.getEnclosedElements() ) );
    }

    static class ClassDeclarationImpl extends TypeDeclarationImpl implements ClassDeclaration
    {
        ClassDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        /**
         * The superclass, or null for java.lang.Object and for one javac could not resolve.
         */
        @Override
        public ClassType getSuperclass()
        {
            final TypeMirror type = this.env.type( ( (TypeElement) this.element ).getSuperclass() );
            return type instanceof ClassType ? (ClassType) type : null;
        }

        @Override
        public Collection<ConstructorDeclaration> getConstructors()
        {
            return this.env.list( ElementFilter.constructorsIn( this.element.getEnclosedElements() ) );
        }

        @Override
        public Collection<MethodDeclaration> getMethods()
        {
            return methods();
        }
    }

    static class EnumDeclarationImpl extends ClassDeclarationImpl implements EnumDeclaration
    {
        EnumDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }
    }

    static class InterfaceDeclarationImpl extends TypeDeclarationImpl implements InterfaceDeclaration
    {
        InterfaceDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        @Override
        public Collection<MethodDeclaration> getMethods()
        {
            return methods();
        }
    }

    static class AnnotationTypeDeclarationImpl extends TypeDeclarationImpl implements AnnotationTypeDeclaration
    {
        AnnotationTypeDeclarationImpl( final Element element, final EnvImpl env )
        {
            super( element, env );
        }

        @Override
        public Collection<AnnotationTypeElementDeclaration> getMethods()
        {
            return methods();
        }
    }
}
