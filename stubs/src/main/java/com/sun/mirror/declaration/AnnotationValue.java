// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.declaration;

public interface AnnotationValue
{
    /**
     * A String, a boxed primitive, a TypeMirror, an EnumConstantDeclaration, an AnnotationMirror,
     * or for an array a Collection of AnnotationValue.
     */
    Object getValue();
}
