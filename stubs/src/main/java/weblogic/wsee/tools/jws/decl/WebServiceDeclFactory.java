// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.jws.decl): reads a web-service declaration
// from the @javax.jws.WebService annotation of a JWS class, with the JAX-WS defaults.
package weblogic.wsee.tools.jws.decl;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.impl.jam.JAnnotation;
import org.apache.xmlbeans.impl.jam.JClass;

import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.jws.build.JwsInfo;
import weblogic.wsee.tools.jws.context.JwsBuildContextImpl;
import weblogic.wsee.tools.jws.decl.port.Port;
import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.util.JamUtil;

public class WebServiceDeclFactory
{
    private final String contextRoot;

    /** The build context is not needed to read a declaration. */
    public WebServiceDeclFactory(JwsBuildContextImpl context, String contextRoot)
    {
        this.contextRoot = contextRoot;
    }

    /**
     * A class without @WebService, or a class in the default package without a target namespace,
     * is a RuntimeException; info without a class is a WsBuildException.
     */
    public WebServiceDecl newInstance(JwsInfo info) throws WsBuildException
    {
        JClass jclass = info.getJClass();
        if (jclass == null)
            throw new WsBuildException("No JWS class given");
        JAnnotation ws = jclass.getAnnotation("javax.jws.WebService");
        if (ws == null)
            throw new IllegalArgumentException(jclass.getQualifiedName() + " has no @javax.jws.WebService annotation");

        String simpleName = jclass.getSimpleName();
        String serviceName = JamUtil.getAnnotationStringValue(ws, "serviceName");
        if (serviceName == null)
            serviceName = simpleName + "Service";
        String namespace = JamUtil.getAnnotationStringValue(ws, "targetNamespace");
        if (namespace == null)
            namespace = defaultNamespace(jclass);
        String portTypeName = JamUtil.getAnnotationStringValue(ws, "name");
        if (portTypeName == null)
            portTypeName = simpleName;
        String portName = JamUtil.getAnnotationStringValue(ws, "portName");
        if (portName == null)
            portName = portTypeName + "Port";

        List<PortDecl> ports = new ArrayList<PortDecl>();
        ports.add(new Port(portName, "/" + contextRoot));
        return new WebServiceDecl(jclass, serviceName, namespace, portTypeName, ports);
    }

    /** "http://" + the package's parts in reverse order + "/", e.g. a.b.c gives http://c.b.a/. */
    private static String defaultNamespace(JClass jclass)
    {
        String pkg = jclass.getContainingPackage().getQualifiedName();
        if (pkg.isEmpty())
            throw new IllegalArgumentException(jclass.getQualifiedName() + " is in the default package and names no targetNamespace");
        String[] parts = pkg.split("\\.");
        StringBuilder ns = new StringBuilder("http://");
        for (int i = parts.length - 1; i >= 0; i--)
        {
            ns.append(parts[i]);
            ns.append(i > 0 ? "." : "/");
        }
        return ns.toString();
    }
}
