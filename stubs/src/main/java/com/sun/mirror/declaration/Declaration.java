// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.declaration;

import com.sun.mirror.util.SourcePosition;

import java.lang.annotation.Annotation;
import java.util.Collection;

public interface Declaration
{
    String getDocComment();

    Collection<AnnotationMirror> getAnnotationMirrors();

    <A extends Annotation> A getAnnotation( Class<A> annotationType );

    Collection<Modifier> getModifiers();

    String getSimpleName();

    SourcePosition getPosition();
}
