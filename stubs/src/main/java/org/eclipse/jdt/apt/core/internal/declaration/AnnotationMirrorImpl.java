// Stand-in for Eclipse's APT (the host IDE): annotation mirrors and values over javac's.
package org.eclipse.jdt.apt.core.internal.declaration;

import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.type.AnnotationType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Element;

public class AnnotationMirrorImpl implements AnnotationMirror
{
    private final javax.lang.model.element.AnnotationMirror mirror;
    private final EnvImpl env;

    AnnotationMirrorImpl( final javax.lang.model.element.AnnotationMirror mirror, final EnvImpl env )
    {
        this.mirror = mirror;
        this.env = env;
    }

    @Override
    public AnnotationType getAnnotationType()
    {
        return (AnnotationType) this.env.type( this.mirror.getAnnotationType() );
    }

    @Override
    public Map<AnnotationTypeElementDeclaration, AnnotationValue> getElementValues()
    {
        final Map<AnnotationTypeElementDeclaration, AnnotationValue> out = new LinkedHashMap<>();

        for( Map.Entry<? extends Element, ? extends javax.lang.model.element.AnnotationValue> e
            : this.mirror.getElementValues().entrySet() )
        {
            out.put( (AnnotationTypeElementDeclaration) this.env.declaration( e.getKey() ),
                     new AnnotationValueImpl( e.getValue(), this.env ) );
        }
        return out;
    }

    @Override
    public String toString()
    {
        return this.mirror.toString();
    }

    static class AnnotationValueImpl implements AnnotationValue
    {
        private final javax.lang.model.element.AnnotationValue value;
        private final EnvImpl env;

        AnnotationValueImpl( final javax.lang.model.element.AnnotationValue value, final EnvImpl env )
        {
            this.value = value;
            this.env = env;
        }

        @Override
        public Object getValue()
        {
            final Object v = this.value.getValue();

            if( v instanceof javax.lang.model.type.TypeMirror )
            {
                return this.env.type( (javax.lang.model.type.TypeMirror) v );
            }
            if( v instanceof Element )
            {
                return this.env.declaration( (Element) v );
            }
            if( v instanceof javax.lang.model.element.AnnotationMirror )
            {
                return new AnnotationMirrorImpl( (javax.lang.model.element.AnnotationMirror) v, this.env );
            }
            if( v instanceof List )
            {
                final List<AnnotationValue> out = new ArrayList<>();

                for( Object item : (List<?>) v )
                {
                    out.add( new AnnotationValueImpl( (javax.lang.model.element.AnnotationValue) item, this.env ) );
                }
                return out;
            }
            return v;
        }

        @Override
        public String toString()
        {
            return this.value.toString();
        }
    }
}
