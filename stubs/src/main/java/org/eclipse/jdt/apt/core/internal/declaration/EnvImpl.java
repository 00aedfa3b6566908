// Stand-in for Eclipse's APT (the host IDE): the mirror environment over the declarations that
// javac found in an analyzed task; javac's elements stay usable after the task has run.
package org.eclipse.jdt.apt.core.internal.declaration;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.TypeMirror;
import com.sun.source.util.JavacTask;
import com.sun.source.util.Trees;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.util.Elements;

public class EnvImpl implements AnnotationProcessorEnvironment
{
    final Elements elements;
    final Trees trees;

    public EnvImpl( final JavacTask task )
    {
        this.elements = task.getElements();
        this.trees = Trees.instance( task );
    }

    @Override
    public TypeDeclaration getTypeDeclaration( final String name )
    {
        final TypeElement type = this.elements.getTypeElement( name );
        return type == null ? null : (TypeDeclaration) declaration( type );
    }

    Declaration declaration( final Element e )
    {
        switch( e.getKind() )
        {
            case CLASS:
            case RECORD:
                return new TypeDeclarationImpl.ClassDeclarationImpl( e, this );
            case ENUM:
                return new TypeDeclarationImpl.EnumDeclarationImpl( e, this );
            case INTERFACE:
                return new TypeDeclarationImpl.InterfaceDeclarationImpl( e, this );
            case ANNOTATION_TYPE:
                return new TypeDeclarationImpl.AnnotationTypeDeclarationImpl( e, this );
            case CONSTRUCTOR:
                return new DeclarationImpl.ConstructorDeclarationImpl( e, this );
            case METHOD:
                return e.getEnclosingElement().getKind() == ElementKind.ANNOTATION_TYPE
                    ? new DeclarationImpl.AnnotationTypeElementDeclarationImpl( e, this )
                    : new DeclarationImpl.MethodDeclarationImpl( e, this );
            case FIELD:
                return new DeclarationImpl.FieldDeclarationImpl( e, this );
            case ENUM_CONSTANT:
                return new DeclarationImpl.EnumConstantDeclarationImpl( e, this );
            case PARAMETER:
                return new DeclarationImpl.ParameterDeclarationImpl( e, this );
            // Element kinds not listed here, such as a package or a type parameter, give null in
            // this stub. The mirror API has PackageDeclaration and TypeParameterDeclaration for
            // those.
            default:
                return null;
        }
    }

    TypeMirror type( final javax.lang.model.type.TypeMirror t )
    {
        switch( t.getKind() )
        {
            case DECLARED:
                switch( ( (DeclaredType) t ).asElement().getKind() )
                {
                    case INTERFACE:
                        return new TypeMirrorImpl.InterfaceTypeImpl( t, this );
                    case ANNOTATION_TYPE:
                        return new TypeMirrorImpl.AnnotationTypeImpl( t, this );
                    default:
                        return new TypeMirrorImpl.ClassTypeImpl( t, this );
                }
            case ARRAY:
                return new TypeMirrorImpl.ArrayTypeImpl( t, this );
            // A type variable becomes a plain ReferenceType here rather than the mirror API's
            // TypeVariable. Primitive, void and wildcard types fall to the default and get only
            // the base TypeMirror, so instanceof tests against PrimitiveType, VoidType or
            // WildcardType fail in this stub.
            case TYPEVAR:
            case ERROR:
                return new TypeMirrorImpl.ReferenceTypeImpl( t, this );
            default:
                return new TypeMirrorImpl( t, this );
        }
    }

    /**
     * The declarations of the elements, or the mirrors of the types, of one kind T that the
     * caller knows them to be.
     */
    @SuppressWarnings( "unchecked" )
    <T> List<T> list( final Collection<?> items )
    {
        final List<T> out = new ArrayList<>();

        for( Object item : items )
        {
            out.add( (T) ( item instanceof Element ? declaration( (Element) item )
                : type( (javax.lang.model.type.TypeMirror) item ) ) );
        }
        return out;
    }
}
