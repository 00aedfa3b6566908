// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.type;

import com.sun.mirror.declaration.TypeDeclaration;

public interface DeclaredType extends ReferenceType
{
    TypeDeclaration getDeclaration();

    /** The type this one is a member of, or null for a top-level type. */
    DeclaredType getContainingType();
}
