// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.type;

public interface TypeMirror
{
    /** The type as javac prints it: qualified, with its type arguments. */
    String toString();
}
