// Stand-in for WebLogic's JWS tools (weblogic.wsee.wsdl): parses WSDL documents through wsdl4j.
package weblogic.wsee.wsdl;

import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import weblogic.wsee.wsdl.builder.WsdlDefinitionsBuilder;

public class WsdlFactory
{
    private static final WsdlFactory INSTANCE = new WsdlFactory();

    public static WsdlFactory getInstance()
    {
        return INSTANCE;
    }

    /** Reads the WSDL at the URL, with the documents it imports. */
    public WsdlDefinitions parse(String url) throws WsdlException
    {
        try
        {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            return new WsdlDefinitionsBuilder(reader.readWSDL(url));
        }
        catch (WSDLException e)
        {
            throw new WsdlException("Cannot read WSDL " + url, e);
        }
    }
}
