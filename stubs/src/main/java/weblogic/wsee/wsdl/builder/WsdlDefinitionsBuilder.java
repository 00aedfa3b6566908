// Stand-in for WebLogic's JWS tools (weblogic.wsee.wsdl.builder): WSDL definitions held as a wsdl4j
// Definition and written back through wsdl4j's WSDLWriter.
package weblogic.wsee.wsdl.builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;

import weblogic.wsee.wsdl.WsdlDefinitions;

public class WsdlDefinitionsBuilder implements WsdlDefinitions
{
    private final Definition definition;

    public WsdlDefinitionsBuilder(Definition definition)
    {
        this.definition = definition;
    }

    public void writeToFile(File file, String charset) throws IOException
    {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), charset))
        {
            WSDLFactory.newInstance().newWSDLWriter().writeWSDL(definition, out);
        }
        catch (WSDLException e)
        {
            throw new IOException("Cannot write WSDL " + file, e);
        }
    }
}
