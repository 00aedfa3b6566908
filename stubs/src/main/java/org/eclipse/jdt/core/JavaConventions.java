// Stand-in for Eclipse JDT's org.eclipse.jdt.core Java model (the host IDE): read from the project's .classpath.
package org.eclipse.jdt.core;

import javax.lang.model.SourceVersion;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class JavaConventions
{
    private JavaConventions()
    {
    }

    /**
     * OK when every dot-separated part of the name is a Java identifier and no keyword.
     */
    public static IStatus validateJavaTypeName( final String name )
    {
        boolean valid = name != null;

        if( valid )
        {
            for( final String part : name.split( "\\.", -1 ) )
            {
                valid &= SourceVersion.isIdentifier( part ) && !SourceVersion.isKeyword( part );
            }
        }
        return valid ? Status.OK_STATUS
            : new Status( IStatus.ERROR, "org.eclipse.jdt.core", "Not a valid Java type name: " + name );
    }
}
