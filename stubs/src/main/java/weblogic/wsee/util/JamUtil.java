// Stand-in for WebLogic's JWS tools (weblogic.wsee.util): reading annotation values through JAM.
package weblogic.wsee.util;

import org.apache.xmlbeans.impl.jam.JAnnotation;
import org.apache.xmlbeans.impl.jam.JAnnotationValue;

public final class JamUtil
{
    private JamUtil()
    {
    }

    /** The member's value as a string, or null for no annotation or a missing or empty value. */
    public static String getAnnotationStringValue(JAnnotation annotation, String member)
    {
        if (annotation == null)
            return null;
        JAnnotationValue value = annotation.getValue(member);
        String s = value == null ? null : value.asString();
        return StringUtil.isEmpty(s) ? null : s;
    }
}
