// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.declaration;

import com.sun.mirror.type.ClassType;

import java.util.Collection;

public interface ClassDeclaration extends TypeDeclaration
{
    ClassType getSuperclass();

    Collection<ConstructorDeclaration> getConstructors();

    Collection<MethodDeclaration> getMethods();
}
