// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.jws.decl): the declaration of one web
// service read from its JWS class.
package weblogic.wsee.tools.jws.decl;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.impl.jam.JClass;

import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.util.StringUtil;

public class WebServiceDecl
{
    private final JClass jclass;
    private final String serviceName;
    private final String targetNamespace;
    private final String portTypeName;
    private final List<PortDecl> ports;

    WebServiceDecl(JClass jclass, String serviceName, String targetNamespace, String portTypeName,
        List<PortDecl> ports)
    {
        this.jclass = jclass;
        this.serviceName = serviceName;
        this.targetNamespace = targetNamespace;
        this.portTypeName = portTypeName;
        this.ports = ports;
    }

    public JClass getJClass()
    {
        return jclass;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public QName getServiceQName()
    {
        return new QName(targetNamespace, serviceName);
    }

    public String getTargetNamespace()
    {
        return targetNamespace;
    }

    /** The name of the port type (the @WebService name, else the class's simple name). */
    public String getPortTypeName()
    {
        return portTypeName;
    }

    public Iterator<PortDecl> getPorts()
    {
        return ports.iterator();
    }

    /** Checks that the declaration is complete; a RuntimeException tells what is missing. */
    public void validate()
    {
        String name = jclass.getQualifiedName();
        if (StringUtil.isEmpty(serviceName) || StringUtil.isEmpty(targetNamespace))
            throw new IllegalStateException("Web service " + name + " has no service name or target namespace");
        if (ports.isEmpty())
            throw new IllegalStateException("Web service " + name + " declares no port");
        for (PortDecl port : ports)
        {
            if (StringUtil.isEmpty(port.getPortName()))
                throw new IllegalStateException("Web service " + name + " has a port without a name");
        }
    }
}
