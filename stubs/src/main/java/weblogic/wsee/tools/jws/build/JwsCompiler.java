// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.jws.build): checks JWS classes against the
// JAX-WS rules for an implementation class and writes a WSDL per web service through wsdl4j.
// No StAX here: callers point the StAX factory properties at classes that are not present.
package weblogic.wsee.tools.jws.build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xmlbeans.impl.jam.JClass;
import org.apache.xmlbeans.impl.jam.JConstructor;
import org.apache.xmlbeans.impl.jam.JMethod;
import org.apache.xmlbeans.impl.jam.JParameter;
import org.apache.xmlbeans.impl.jam.JSourcePosition;
import org.xml.sax.SAXException;

import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.anttasks.JwscTask;
import weblogic.wsee.tools.jws.context.JwsBuildContextImpl;
import weblogic.wsee.tools.jws.decl.WebServiceDecl;
import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.LogEvent;

public class JwsCompiler
{
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

    /** XML Schema types of the Java types that have one; every other type is xsd:anyType. */
    private static final Map<String, String> XSD_TYPES = Map.ofEntries(
        Map.entry("java.lang.String", "string"),
        Map.entry("boolean", "boolean"), Map.entry("java.lang.Boolean", "boolean"),
        Map.entry("byte", "byte"), Map.entry("java.lang.Byte", "byte"),
        Map.entry("short", "short"), Map.entry("java.lang.Short", "short"),
        Map.entry("int", "int"), Map.entry("java.lang.Integer", "int"),
        Map.entry("long", "long"), Map.entry("java.lang.Long", "long"),
        Map.entry("float", "float"), Map.entry("java.lang.Float", "float"),
        Map.entry("double", "double"), Map.entry("java.lang.Double", "double"));

    private final JwsBuildContextImpl context;
    private final List<WebServiceDecl> webServices = new ArrayList<WebServiceDecl>();
    private final List<File> descriptors = new ArrayList<File>();
    private File outputDir;
    private boolean wsdlOnly;

    /** The task's settings (forking) do not change what this compiler writes. */
    public JwsCompiler(JwsBuildContextImpl context, JwscTask task)
    {
        this.context = context;
    }

    public JwsBuildContextImpl getJwsBuildContext()
    {
        return context;
    }

    public File getOutputDir()
    {
        return outputDir;
    }

    public void setOutputDir(File outputDir)
    {
        this.outputDir = outputDir;
    }

    public boolean isWsdlOnly()
    {
        return wsdlOnly;
    }

    public void setWsdlOnly(boolean wsdlOnly)
    {
        this.wsdlOnly = wsdlOnly;
    }

    /** Keeps a deployment descriptor; it must be a readable, well-formed XML file. */
    public void addDescriptor(File descriptor) throws IOException
    {
        try
        {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor);
        }
        catch (SAXException | ParserConfigurationException e)
        {
            throw new IOException("Not a well-formed XML descriptor: " + descriptor, e);
        }
        descriptors.add(descriptor);
    }

    public void addWebService(WebServiceDecl webService)
    {
        webServices.add(webService);
    }

    public List<WebServiceDecl> getWebServices()
    {
        return webServices;
    }

    /** Logs each breach of the rules for an implementation class as an ERROR at the class. */
    public void validate() throws WsBuildException
    {
        for (WebServiceDecl ws : webServices)
        {
            JClass c = ws.getJClass();
            // Of the JSR-181 rules for an implementation bean, only these four are checked; the
            // rules that it be an outer class and declare no finalize method are not checked.
            if (!c.isPublic())
                breach(c, "must be public");
            if (c.isAbstract())
                breach(c, "must not be abstract");
            if (c.isFinal())
                breach(c, "must not be final");
            if (!hasPublicNoArgConstructor(c))
                breach(c, "must have a public constructor without arguments");
        }
    }

    private static boolean hasPublicNoArgConstructor(JClass c)
    {
        JConstructor[] ctors = c.getConstructors();
        for (JConstructor ctor : ctors)
        {
            if (ctor.isPublic() && ctor.getParameters().length == 0)
                return true;
        }
        // a class that declares no constructor has the default one
        return ctors.length == 0;
    }

    private void breach(JClass c, String rule)
    {
        JSourcePosition pos = c.getSourcePosition();
        URI uri = pos == null ? null : pos.getSourceURI();
        String text = "The web service implementation class " + c.getQualifiedName() + " " + rule + ".";
        context.log(EventLevel.ERROR, new LogEvent(text, uri, pos == null ? -1 : pos.getLine(),
            pos == null ? -1 : pos.getColumn()));
    }

    /**
     * Writes <ServiceName>.wsdl of each web service into the output folder and, unless only
     * WSDLs are asked for, copies the descriptors into its WEB-INF folder.
     */
    public void compile() throws WsBuildException
    {
        if (outputDir == null)
            throw new WsBuildException("No output folder set");
        try
        {
            WSDLFactory factory = WSDLFactory.newInstance();
            outputDir.mkdirs();
            for (WebServiceDecl ws : webServices)
            {
                File file = new File(outputDir, ws.getServiceName() + ".wsdl");
                try (Writer out = new FileWriter(file, StandardCharsets.UTF_8))
                {
                    factory.newWSDLWriter().writeWSDL(buildDefinition(factory, ws), out);
                }
            }
            if (!wsdlOnly)
            {
                File webInf = new File(outputDir, "WEB-INF");
                webInf.mkdirs();
                for (File d : descriptors)
                    Files.copy(d.toPath(), new File(webInf, d.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch (WSDLException | IOException e)
        {
            throw new WsBuildException("Cannot write the web service output to " + outputDir, e);
        }
    }

    /** A document/literal SOAP 1.1 WSDL of the public instance methods the class declares. */
    private static Definition buildDefinition(WSDLFactory factory, WebServiceDecl ws) throws WSDLException
    {
        String tns = ws.getTargetNamespace();
        Definition def = factory.newDefinition();
        ExtensionRegistry reg = factory.newPopulatedExtensionRegistry();
        def.setExtensionRegistry(reg);
        def.setTargetNamespace(tns);
        def.setQName(ws.getServiceQName());
        def.addNamespace("tns", tns);
        def.addNamespace("xsd", XSD);
        def.addNamespace("soap", SOAP);

        PortType portType = def.createPortType();
        portType.setQName(new QName(tns, ws.getPortTypeName()));
        portType.setUndefined(false);
        def.addPortType(portType);

        Iterator<PortDecl> ports = ws.getPorts();
        PortDecl portDecl = ports.next();
        Binding binding = def.createBinding();
        binding.setQName(new QName(tns, portDecl.getPortName() + "Binding"));
        binding.setPortType(portType);
        binding.setUndefined(false);
        SOAPBinding soapBinding = (SOAPBinding)reg.createExtension(Binding.class, new QName(SOAP, "binding"));
        soapBinding.setStyle("document");
        soapBinding.setTransportURI("http://schemas.xmlsoap.org/soap/http");
        binding.addExtensibilityElement(soapBinding);
        def.addBinding(binding);

        // Annotations are not read, so every public instance method the class itself declares
        // becomes an operation; under JSR-181, @WebMethod(exclude=true) would leave a method out,
        // and inherited public methods other than those of Object would be exposed too.
        for (JMethod m : ws.getJClass().getDeclaredMethods())
        {
            if (!m.isPublic() || m.isStatic())
                continue;
            String name = m.getSimpleName();
            Message in = message(def, new QName(tns, name));
            for (JParameter p : m.getParameters())
                in.addPart(part(def, p.getSimpleName(), p.getType()));
            Message out = message(def, new QName(tns, name + "Response"));
            if (!m.getReturnType().isVoidType())
                out.addPart(part(def, "return", m.getReturnType()));

            Operation op = def.createOperation();
            op.setName(name);
            op.setUndefined(false);
            Input input = def.createInput();
            input.setMessage(in);
            op.setInput(input);
            Output output = def.createOutput();
            output.setMessage(out);
            op.setOutput(output);
            portType.addOperation(op);

            BindingOperation bop = def.createBindingOperation();
            bop.setName(name);
            bop.setOperation(op);
            SOAPOperation soapOp = (SOAPOperation)reg.createExtension(BindingOperation.class, new QName(SOAP, "operation"));
            soapOp.setSoapActionURI("");
            bop.addExtensibilityElement(soapOp);
            BindingInput bin = def.createBindingInput();
            bin.addExtensibilityElement(literalBody(reg, BindingInput.class));
            bop.setBindingInput(bin);
            BindingOutput bout = def.createBindingOutput();
            bout.addExtensibilityElement(literalBody(reg, BindingOutput.class));
            bop.setBindingOutput(bout);
            binding.addBindingOperation(bop);
        }

        Service service = def.createService();
        service.setQName(ws.getServiceQName());
        javax.wsdl.Port port = def.createPort();
        port.setName(portDecl.getPortName());
        port.setBinding(binding);
        SOAPAddress address = (SOAPAddress)reg.createExtension(javax.wsdl.Port.class, new QName(SOAP, "address"));
        address.setLocationURI(portDecl.getServiceUri());
        port.addExtensibilityElement(address);
        service.addPort(port);
        def.addService(service);
        return def;
    }

    private static Message message(Definition def, QName name)
    {
        Message message = def.createMessage();
        message.setQName(name);
        message.setUndefined(false);
        def.addMessage(message);
        return message;
    }

    private static Part part(Definition def, String name, JClass type)
    {
        Part part = def.createPart();
        part.setName(name);
        // Only String, the primitives and their wrappers get a schema type, where JAXB, which
        // JAX-WS uses, also maps, for example, byte[] to xsd:base64Binary and java.math.BigDecimal
        // to xsd:decimal.
        part.setTypeName(new QName(XSD, XSD_TYPES.getOrDefault(type.getQualifiedName(), "anyType")));
        return part;
    }

    private static SOAPBody literalBody(ExtensionRegistry reg, Class<?> parent) throws WSDLException
    {
        SOAPBody body = (SOAPBody)reg.createExtension(parent, new QName(SOAP, "body"));
        body.setUse("literal");
        return body;
    }
}
