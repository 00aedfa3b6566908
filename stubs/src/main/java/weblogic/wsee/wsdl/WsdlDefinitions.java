// Stand-in for WebLogic's JWS tools (weblogic.wsee.wsdl): the definitions of a parsed WSDL.
package weblogic.wsee.wsdl;

import java.io.File;
import java.io.IOException;

public interface WsdlDefinitions
{
    /** Writes the definitions to the file in the given character set. */
    void writeToFile(File file, String charset) throws IOException;
}
