// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.declaration;

import com.sun.mirror.type.ReferenceType;

import java.util.Collection;

public interface ExecutableDeclaration extends MemberDeclaration
{
    Collection<ParameterDeclaration> getParameters();

    Collection<ReferenceType> getThrownTypes();
}
