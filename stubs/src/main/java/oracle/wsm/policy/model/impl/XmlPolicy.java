// Stand-in for OWSM's policy model (oracle.wsm.policy.model.impl): a policy of the local file store.
//
// The store format, one XML file per policy (the seed policies use it too):
//   <Policy name="oracle/x_policy" category="security" attachTo="binding.server" description="...">
//     <SimpleAssertion type="..."> or <ScenarioAssertion type="..."> (at any depth), each with
//       <Bindings> <Config type="standard|custom">
//         <Property name="..." type="string" contentType="required|optional|constant"
//                   value="..." description="..."/>
package oracle.wsm.policy.model.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.wsm.policy.model.IAssertionBindings;
import oracle.wsm.policy.model.IConfig;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IProperty;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.model.PolicyModelException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlPolicy implements IPolicy
{
    private final Element _root;

    private final String _id;

    public XmlPolicy(Element root, String id)
    {
        _root = root;
        _id = id;
    }

    /** Reads a policy file; null when its root element is not a Policy. */
    public static XmlPolicy read(InputStream in, String id) throws PolicyModelException
    {
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getDocumentElement();
            return "Policy".equals(root.getTagName()) ? new XmlPolicy(root, id) : null;
        }
        catch (Exception e)
        {
            throw new PolicyModelException("Cannot read the policy file " + id, e);
        }
    }

    public Element getElement()
    {
        return _root;
    }

    public String getPolicyName()
    {
        return attr(_root, "name");
    }

    public String getPolicyId()
    {
        return _id;
    }

    public String getCategory()
    {
        return attr(_root, "category");
    }

    public String getAttachTo()
    {
        return attr(_root, "attachTo");
    }

    public String getDescription(Locale locale)
    {
        return attr(_root, "description");
    }

    public IPolicyReference createRemotePolicyReference(boolean disabled)
    {
        String name = getPolicyName();
        return new Reference(name != null ? name : _id, !disabled);
    }

    /** The types of the policy's assertions. */
    public Set<String> getAssertionTypes()
    {
        Set<String> types = new TreeSet<String>();
        for (Element a : assertionElements())
            types.add(a.getAttribute("type"));
        return types;
    }

    /** Reads the simple and scenario assertions with their bindings, configs and properties. */
    public List<ISimpleAssertion> readAssertions() throws PolicyModelException
    {
        List<ISimpleAssertion> assertions = new ArrayList<ISimpleAssertion>();
        for (Element a : assertionElements())
        {
            List<Element> bindings = children(a, "Bindings");
            if (bindings.isEmpty())
            {
                assertions.add(new Assertion(null));
                continue;
            }
            List<IConfig> configs = new ArrayList<IConfig>();
            for (Element c : children(bindings.get(0), "Config"))
            {
                List<IProperty> props = new ArrayList<IProperty>();
                for (Element p : children(c, "Property"))
                {
                    props.add(new Property(attr(p, "name"), attr(p, "description"),
                        attr(p, "value"), attr(p, "type"),
                        enumOf(IProperty.CONTENT_TYPE_ENUM.class, p.getAttribute("contentType"))));
                }
                configs.add(new Config(
                    enumOf(IConfig.CONFIG_TYPE_ENUM.class, c.getAttribute("type")), props));
            }
            assertions.add(new Assertion(new Bindings(configs)));
        }
        return assertions;
    }

    private <E extends Enum<E>> E enumOf(Class<E> type, String value) throws PolicyModelException
    {
        try
        {
            return Enum.valueOf(type, value);
        }
        catch (IllegalArgumentException e)
        {
            throw new PolicyModelException("Policy " + _id + ": '" + value + "' is no " +
                type.getSimpleName());
        }
    }

    private List<Element> assertionElements()
    {
        List<Element> list = new ArrayList<Element>();
        NodeList all = _root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
        {
            Element e = (Element)all.item(i);
            if (e.getTagName().equals("SimpleAssertion") ||
                e.getTagName().equals("ScenarioAssertion"))
                list.add(e);
        }
        return list;
    }

    private static List<Element> children(Element parent, String tag)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && ((Element)n).getTagName().equals(tag))
                list.add((Element)n);
        }
        return list;
    }

    private static String attr(Element e, String name)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private record Reference(String getURI, boolean isEnabled) implements IPolicyReference
    {
    }

    private record Property(String getName, String getDescription, String getValue, String getType,
        IProperty.CONTENT_TYPE_ENUM getContentType) implements IProperty
    {
    }

    private record Config(IConfig.CONFIG_TYPE_ENUM getConfigType, List<IProperty> getProperties)
        implements IConfig
    {
    }

    private record Bindings(List<IConfig> getConfigs) implements IAssertionBindings
    {
    }

    private record Assertion(IAssertionBindings getBindings) implements ISimpleAssertion
    {
    }
}
