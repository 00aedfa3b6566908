// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.declaration;

import java.util.Collection;

public interface AnnotationTypeDeclaration extends InterfaceDeclaration
{
    Collection<AnnotationTypeElementDeclaration> getMethods();
}
