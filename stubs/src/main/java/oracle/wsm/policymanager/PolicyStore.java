// Stand-in for OWSM's policy manager (oracle.wsm.policymanager): the services over a local file
// store, one XML file per policy anywhere under the store folder (format: XmlPolicy).
package oracle.wsm.policymanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.model.PolicyModelException;
import oracle.wsm.policy.model.impl.XmlPolicy;
import oracle.wsm.policy.validation.IValidationError;

import org.w3c.dom.Element;

final class PolicyStore implements IQueryService, IPolicyService
{
    private final Path _root;

    PolicyStore(Path root)
    {
        _root = root;
    }

    private List<XmlPolicy> load() throws PolicyManagerException
    {
        List<XmlPolicy> policies = new ArrayList<XmlPolicy>();
        try (Stream<Path> files = Files.walk(_root))
        {
            for (Path f : files.filter(p -> p.toString().endsWith(".xml")).sorted().toList())
            {
                String id = _root.relativize(f).toString().replace(File.separatorChar, '/');
                try (InputStream in = Files.newInputStream(f))
                {
                    XmlPolicy policy = XmlPolicy.read(in, id.substring(0, id.length() - 4));
                    if (policy != null)
                        policies.add(policy);
                }
            }
        }
        catch (IOException | PolicyModelException e)
        {
            throw new PolicyManagerException("Cannot read the policy store " + _root, e);
        }
        return policies;
    }

    private static XmlPolicy find(List<XmlPolicy> policies, String name)
    {
        for (XmlPolicy p : policies)
        {
            if (name.equals(p.getPolicyName()) || name.equals(p.getPolicyId()))
                return p;
        }
        return null;
    }

    private static boolean attaches(IPolicy policy, String attachTo)
    {
        String a = policy.getAttachTo();
        return a != null && (a.equals(attachTo) || a.startsWith(attachTo + "."));
    }

    public List<IPolicy> getPoliciesByAttachTo(String category, List<String> attachTo)
        throws PolicyManagerException
    {
        List<IPolicy> result = new ArrayList<IPolicy>();
        for (XmlPolicy p : load())
        {
            if (attachTo.contains(p.getAttachTo()) &&
                (category == null || category.equals(p.getCategory())))
                result.add(p);
        }
        return result;
    }

    public Map<IPolicySubject, List<IValidationError>> validatePolicySubjects(
        Map<IPolicySubject, List<IPolicyReference>> subjects) throws PolicyManagerException
    {
        List<XmlPolicy> all = load();
        Map<IPolicySubject, List<IValidationError>> result =
            new LinkedHashMap<IPolicySubject, List<IValidationError>>();
        for (Map.Entry<IPolicySubject, List<IPolicyReference>> entry : subjects.entrySet())
        {
            List<IValidationError> errors = new ArrayList<IValidationError>();
            String attachTo = entry.getKey().getSubjectType();
            Map<String, List<String>> byCategory = new TreeMap<String, List<String>>();
            for (IPolicyReference ref : entry.getValue())
            {
                if (!ref.isEnabled())
                    continue;
                XmlPolicy p = find(all, ref.getURI());
                if (p == null)
                {
                    errors.add(error("Policy " + ref.getURI() + " is not in the store"));
                    continue;
                }
                if (attachTo != null && !attaches(p, attachTo))
                    errors.add(error("Policy " + ref.getURI() + " attaches to " + p.getAttachTo() +
                        ", not to " + attachTo));
                byCategory.computeIfAbsent(String.valueOf(p.getCategory()),
                    k -> new ArrayList<String>()).add(ref.getURI());
            }
            for (Map.Entry<String, List<String>> c : byCategory.entrySet())
            {
                if (c.getValue().size() > 1)
                    errors.add(error("Policies " + String.join(", ", c.getValue()) +
                        " are all of category " + c.getKey()));
            }
            result.put(entry.getKey(), errors);
        }
        return result;
    }

    private static IValidationError error(String message)
    {
        return () -> message;
    }

    public Map<String, List<IPolicy>> getCompatibleClientPolicies(String wsdlUrl, QName service,
        String port) throws PolicyManagerException
    {
        try
        {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            return getCompatibleClientPolicies(reader.readWSDL(wsdlUrl), service, port);
        }
        catch (WSDLException e)
        {
            throw new PolicyManagerException("Cannot read the WSDL " + wsdlUrl, e);
        }
    }

    public List<IPolicy> getCompatibleClientPolicies(String wsdlUrl, QName service, String port,
        String category) throws PolicyManagerException
    {
        List<IPolicy> list = getCompatibleClientPolicies(wsdlUrl, service, port).get(category);
        return list != null ? list : new ArrayList<IPolicy>();
    }

    @SuppressWarnings("unchecked")
    public Map<String, List<IPolicy>> getCompatibleClientPolicies(Definition wsdl, QName service,
        String port) throws PolicyManagerException
    {
        Service s = wsdl.getService(service);
        Port p = s != null ? s.getPort(port) : null;
        if (p == null)
            throw new PolicyManagerException("The WSDL has no port " + port + " of service " +
                service);
        List<Object> elements = new ArrayList<Object>(p.getExtensibilityElements());
        if (p.getBinding() != null)
            elements.addAll(p.getBinding().getExtensibilityElements());
        List<XmlPolicy> all = load();
        String client = PolicyConstants.ATTACHTO_ENUM.BINDING_CLIENT.value();
        Map<String, List<IPolicy>> result = new LinkedHashMap<String, List<IPolicy>>();
        for (Object o : elements)
        {
            if (!(o instanceof UnknownExtensibilityElement))
                continue;
            Element e = ((UnknownExtensibilityElement)o).getElement();
            XmlPolicy ref = !"PolicyReference".equals(e.getLocalName()) ? null :
                find(all, e.getAttribute("URI").replaceFirst("^#", ""));
            if (ref == null)
                continue;
            List<IPolicy> list =
                result.computeIfAbsent(ref.getCategory(), k -> new ArrayList<IPolicy>());
            for (XmlPolicy c : all)
            {
                if (attaches(c, client) && Objects.equals(c.getCategory(), ref.getCategory()) &&
                    c.getAssertionTypes().equals(ref.getAssertionTypes()) && !list.contains(c))
                    list.add(c);
            }
        }
        return result;
    }
}
