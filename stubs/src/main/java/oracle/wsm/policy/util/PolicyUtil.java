// Stand-in for OWSM's policy utilities (oracle.wsm.policy.util), over the file store's policies.
package oracle.wsm.policy.util;

import java.io.StringWriter;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.model.PolicyModelException;
import oracle.wsm.policy.model.impl.XmlPolicy;
import oracle.wsm.policy.parser.PolicySerializationFailedException;

public final class PolicyUtil
{
    private PolicyUtil()
    {
    }

    /** The policy's XML text. */
    public static String convertPolicyToStr(IPolicy policy)
        throws PolicySerializationFailedException
    {
        // Only a policy read by this stub's XmlPolicy can be written, and any other IPolicy is
        // refused with an exception, whereas OWSM's utility writes the policies of its own model.
        if (!(policy instanceof XmlPolicy))
            throw new PolicySerializationFailedException("Not a policy of the store: " + policy);
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(((XmlPolicy)policy).getElement()), new StreamResult(out));
            return out.toString();
        }
        catch (TransformerException e)
        {
            throw new PolicySerializationFailedException("Cannot write policy " +
                policy.getPolicyId(), e);
        }
    }

    /** The policy's simple and scenario assertions, nested ones included. */
    public static List<ISimpleAssertion> getAllSimpleAndScenarioAssertions(IPolicy policy)
        throws PolicyModelException
    {
        // As in convertPolicyToStr, only an XmlPolicy is accepted here, and any other IPolicy
        // gives an exception instead of its assertions.
        if (!(policy instanceof XmlPolicy))
            throw new PolicyModelException("Not a policy of the store: " + policy);
        return ((XmlPolicy)policy).readAssertions();
    }
}
