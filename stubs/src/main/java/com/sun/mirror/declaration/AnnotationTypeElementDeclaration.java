// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.declaration;

public interface AnnotationTypeElementDeclaration extends MethodDeclaration
{
    /** The default value, or null when the element has none. */
    AnnotationValue getDefaultValue();

    AnnotationTypeDeclaration getDeclaringType();
}
