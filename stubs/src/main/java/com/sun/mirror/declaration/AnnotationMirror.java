// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.declaration;

import com.sun.mirror.type.AnnotationType;

import java.util.Map;

public interface AnnotationMirror
{
    AnnotationType getAnnotationType();

    /** The values given explicitly, not the defaults. */
    Map<AnnotationTypeElementDeclaration, AnnotationValue> getElementValues();
}
