// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.jws.build): what the tools are told about
// one JWS class.
package weblogic.wsee.tools.jws.build;

import java.io.File;
import java.util.Iterator;

import org.apache.xmlbeans.impl.jam.JClass;

import weblogic.wsee.WebServiceType;
import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.util.cow.CowReader;

public interface JwsInfo
{
    JClass getJClass();

    WebServiceType getType();

    boolean isGenerateWsdl();

    void setGenerateWsdl(boolean generateWsdl);

    boolean isGenerateDescriptors();

    void setGenerateDescriptors(boolean generateDescriptors);

    Iterator<PortDecl> getPorts();

    String getOutputEncoding();

    File[] getIncludeSchemas();

    CowReader getCowReader();

    File getXmlBeanJar();
}
