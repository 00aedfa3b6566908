// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.declaration;

import com.sun.mirror.type.InterfaceType;

import java.util.Collection;

public interface TypeDeclaration extends MemberDeclaration
{
    String getQualifiedName();

    Collection<InterfaceType> getSuperinterfaces();

    Collection<FieldDeclaration> getFields();

    Collection<? extends MethodDeclaration> getMethods();

    Collection<TypeDeclaration> getNestedTypes();
}
