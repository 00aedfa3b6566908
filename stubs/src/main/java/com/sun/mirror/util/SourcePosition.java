// Stand-in for the Java 5 mirror API (com.sun.mirror) as Eclipse's APT serves it in the host IDE.
package com.sun.mirror.util;

import java.io.File;

public interface SourcePosition
{
    File file();

    int line();

    int column();
}
