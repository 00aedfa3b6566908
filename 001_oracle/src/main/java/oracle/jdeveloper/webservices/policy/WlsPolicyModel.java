/*
 * Stores WebLogic policy attachments in the group's HashStructure: a "POLICY_LIST" list of URI
 * strings plus, under each URI as key, a nested HashStructure holding the direction, the custom
 * flag and the WSDL-attachment flag. addPolicy keeps the list and the nested entries in step, and
 * the remove methods delete both. Readers tolerate a listed URI whose nested structure is absent.
 * getPolicies turns each stored entry into a WlsWsPolicy, while getPoliciesAsMap yields only
 * URI-to-direction pairs, and validation never reports any error.
 */
package oracle.jdeveloper.webservices.policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.webservices.policy.IWlsPolicyModel;
import oracle.eclipse.tools.webservices.policy.IWlsWsPolicy;
import oracle.eclipse.tools.webservices.policy.WlsWsPolicy;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;
import oracle.jdeveloper.webservices.model.CoreHashStructureModel;
import oracle.jdeveloper.webservices.model.ExternalPropertyGroup;
import oracle.jdeveloper.webservices.model.Validator;

// A WlsPolicyModel is composed of a HashStructure instance. This model has storage for
// the properties described below:
//    "POLICY_LIST",      A ListStructure containing strings of policy uri's
//    policyuri,          A HashStructure containing properties of the given policy
// These properties are in the given policy's HashStructure:
//    "DIRECTION",        A String holding the policy direction.
//                           -One of: "inbound", "outbound", or "both" (defaults to "Both")
//    "CUSTOM_POLICY",    A Boolean indicating a custom or a built-in WebLogic policy
//                           -True if it is "custom" (defaults to "false")
//    "ATTACH_TO_WSDL",   A Boolean holding the WSDL attachment value of the policy
//                           -True if it is to be attached to the WSDL (defaults to "false")

/**
 * The WLS policy model stores the attached policies and their properties.
 */
public class WlsPolicyModel extends ExternalPropertyGroup implements IWlsPolicyModel
{
    private static class WlsPolicyModelValidator extends Validator
    {
        private WlsPolicyModelValidator()
        {
            super(null);
        }

        protected List getValidationErrors(CoreHashStructureModel model,
                                           String[] properties,
                                           boolean exclude,
                                           Map validators)
        {
            // Ignores the model, the requested properties, the exclude flag and the nested
            // validators, and returns no errors for any input.
            return Collections.emptyList();
        }
    }

    //////////////////////
    // STATIC VARIABLES //
    //////////////////////

    public static final Set<String> DIRECTION_INBOUND_SET;
    public static final Set<String> DIRECTION_OUTBOUND_SET;
    public static final Set<String> DIRECTION_BOTH_SET;

    // Sets of known direction values for WS policies
    static
    {
        // Each direction is recognized in three spellings: the bare word, the "Policy.Direction."
        // form and the fully qualified form; lookups are case-sensitive string matches.
        Set<String> inSet = new HashSet<String>();
        inSet.add("inbound");
        inSet.add("Policy.Direction.inbound");
        inSet.add("weblogic.jws.Policy.Direction.inbound");

        Set<String> outSet = new HashSet<String>();
        outSet.add("outbound");
        outSet.add("Policy.Direction.outbound");
        outSet.add("weblogic.jws.Policy.Direction.outbound");

        Set<String> bothSet = new HashSet<String>();
        bothSet.add("both");
        bothSet.add("Policy.Direction.both");
        bothSet.add("weblogic.jws.Policy.Direction.both");

        // Wrapped as unmodifiable so that callers cannot alter these shared static sets.
        DIRECTION_INBOUND_SET = Collections.unmodifiableSet(inSet);
        DIRECTION_OUTBOUND_SET = Collections.unmodifiableSet(outSet);
        DIRECTION_BOTH_SET = Collections.unmodifiableSet(bothSet);
    }

    /** The singleton instance of the validator for the model. */
    private static Validator s_validator;

    /////////////////////
    // CONSTRUCTOR (1) //
    /////////////////////

    /**
     * Constructs a new instance of this class.
     */
    public WlsPolicyModel()
    {
        // Done to indicate it is a newly constructed instance
        super();
    }

    /////////////////////
    // CONSTRUCTOR (2) //
    /////////////////////

    /**
     * Constructs a new instance of this class.
     */
    public WlsPolicyModel(HashStructure storage)
    {
        // Done to indicate it is a loaded or persisted instance
        super(storage);
    }

    //////////////////
    // PUBLIC ITEMS //
    //////////////////

    /**
     * Gets the application-scope list of policies from the storage
     * @return A List<IWlsWsPolicy> representing all of the known or supported
     * policies for this policy model instance
     */
    public List<IWlsWsPolicy> getPolicies()
    {
        List<IWlsWsPolicy> policies = new ArrayList<IWlsWsPolicy>();
        // A missing list means nothing was ever added or removeAllPolicies ran, and an empty
        // result is returned.
        ListStructure ls = m_storage.getListStructure("POLICY_LIST");
        // If there are no policies, return an empty list
        if (ls != null)
        {
            Iterator iter = ls.iterator();
            while (iter.hasNext())
            {
                String uri = (String)iter.next();
                // A URI that is listed but lacks a nested structure, or has an empty one, is
                // skipped silently, so the result can be shorter than the stored list.
                if (m_storage.containsKey(uri))
                {
                    HashStructure hs = m_storage.getHashStructure(uri);
                    // Check to see if there is at least one property
                    if (hs.size() > 0)
                    {
                        // Extract the properties
                        String dir = hs.getString("DIRECTION", "Both");
                        // Missing attributes fall back to direction "Both" and false for both
                        // flags.
                        boolean wsdl = hs.getBoolean("ATTACH_TO_WSDL", false);
                        boolean custom = hs.getBoolean("CUSTOM_POLICY", false);

                        // Create and add the policy object
                        policies.add(new WlsWsPolicy(uri, dir,
                                                     wsdl, custom));
                    }
                }
            }
        }

        return policies;
    }

    /**
     * Gets the application-scope list of policies from the storage
     * @return A Map<String, String> representing all of the policies and their associated directions
     */
    public Map<String, String> getPoliciesAsMap()
    {
        // Unlike getPolicies, every listed URI appears here, even one without a nested structure,
        // which then maps to "Both" through getDirection; a URI listed twice collapses into one
        // key.
        Map<String, String> polMap = new HashMap<String, String>();
        ListStructure ls = m_storage.getListStructure("POLICY_LIST");
        // If there are no policies, return an empty map
        if (ls != null)
        {
            Iterator iter = ls.iterator();
            while (iter.hasNext())
            {
                String uri = (String)iter.next();

                // Extract the direction and add the uri-direction pair
                polMap.put(uri, getDirection(uri));
            }
        }

        return polMap;
    }

    /**
     * Adds a policy uri to the list of standard policies
     * @param uri A String holding the URI of the policy to add
     * @param direction A String holding the direction of enforcement (i.e. inbound, outbound, both)
     * @param attachToWsdl A boolean indicating whether the policy is to be attached to the WSDL
     */
    public void addPolicy(String uri, String direction, boolean attachToWsdl)
    {
        // Policies added through this overload are always recorded as built-in, not custom.
        addPolicy(uri, direction, attachToWsdl, false);
    }

    public void addPolicies(List<WlsWsPolicy> policies) {
        for (WlsWsPolicy policy : policies) {
            // Each entry goes through addPolicy, so null or empty URIs are skipped and a repeated
            // URI takes the attributes of its last occurrence.
            addPolicy(policy.getUri(), policy.getDirection(), policy.getIsAttachToWsdl(), policy.getIsCustomPolicy());
        }
    }

    /**
     * Adds a policy uri and other attributes to the list of standard policies
     * @param uri A String holding the URI of the policy to add
     * @param direction A String holding the direction of enforcement (i.e. inbound, outbound, both)
     * @param attachToWsdl A boolean indicating whether the policy is to be attached to the WSDL
     * @param isCustomPolicy A boolean indicating whether the policy is custom or built-in
     */
    public void addPolicy(String uri, String direction, boolean attachToWsdl, boolean isCustomPolicy)
    {
        // Return immediately if there is no uri
        if ((uri == null) || (uri.length() <= 0))
            return;

        // First, create the policy list if it does not exist
        ListStructure ls = getListStructure("POLICY_LIST");
        // The list is created on the first add and stored under "POLICY_LIST" through
        // putListStructure, which writes straight to m_storage.
        if (ls == null)
        {
            ls = ListStructure.newInstance();
            putListStructure("POLICY_LIST", ls);
        }
        // Add the uri if it is not already present
        if (!ls.contains(uri))
            ls.add(uri);

        // Get (or create) the hashstructure to hold the policy attributes
        HashStructure hs = null;
        // An existing nested structure is reused but cleared below, so attributes are replaced as
        // a whole and not merged; re-adding a URI keeps its position in the list.
        if (m_storage.containsKey(uri))
        {
            hs = m_storage.getHashStructure(uri);
        }
        else
        {
            hs = HashStructure.newInstance();
        }
        // Clear and put the policy attributes.
        hs.clear();
        hs.putString("DIRECTION", direction);
        hs.putBoolean("CUSTOM_POLICY", isCustomPolicy);
        hs.putBoolean("ATTACH_TO_WSDL", attachToWsdl);
        // Stored back even when reused; a newly created structure is attached to the storage only
        // by this call.
        m_storage.putHashStructure(uri, hs);
    }


    /**
     * Gets the direction of a standard policy
     * @param uri A String holding the URI of the policy to retrieve
     * @return A String holding the direction of the policy
     */
    public String getDirection(String uri)
    {
        // First, check for null.   If null, return "Both"
        if (uri != null)
        {
            // Get the policy contents from the application storage
            if (m_storage.containsKey(uri))
            {
                // The nested structure is looked up only after containsKey confirms the URI key
                // exists.
                HashStructure hashStruct = m_storage.getHashStructure(uri);
                // Once again, check for null.  If null, return Both
                if (hashStruct != null)
                {
                    // A stored policy without a DIRECTION entry also falls back to "Both".
                    return hashStruct.getString("DIRECTION", "Both");
                }
            }
        }
        // If we've reached this point, we need to return the default
        return "Both";
    }

    /**
     * Removes a standard policy
     * @param uri A String holding the URI of the policy to remove
     */
    public void removePolicy(String uri)
    {
        // Both the nested attributes and the list entry are removed, so neither getPolicies nor
        // getPoliciesAsMap reports the URI afterwards.
        if (uri == null)
            return;

        // Remove the policy from the storage
        m_storage.remove(uri);
        // Remove the policy reference from the policy list list
        ListStructure ls = m_storage.getListStructure("POLICY_LIST");
        if (ls != null)
            ls.remove(uri);
    }

    /**
     * Removes all standard policies
     */
    public void removeAllPolicies()
    {
        // Every listed URI's nested structure is removed before the list itself, so no attribute
        // structures are left behind; keys that never appeared in the list are not touched.
        ListStructure ls = m_storage.getListStructure("POLICY_LIST");
        if (ls != null)
        {
            Iterator iter = ls.iterator();
            // Remove invidivual policies
            while (iter.hasNext())
            {
                String uri = (String)iter.next();
                m_storage.remove(uri);
            }
        }
        // remove the policy list itself
        m_storage.remove("POLICY_LIST");
    }

    /**
     * Removes a list of standard policies
     * @param uriList A List<String> of policy URIs to remove
     */
    public void removePolicies(List<String> uriList)
    {
        // Bail out immediately if null
        if (uriList == null)
            return;

        // Each URI goes through removePolicy, which skips null entries.
        for (String uri : uriList)
        {
           removePolicy(uri);
        }
    }

    /**
     * Removes a list of standard policies
     * @param uriArray A list of policy URIs to remove as a String array
     */
    public void removePolicies(String[] uriArray)
    {
        // Bail out immediately if null
        if (uriArray == null)
            return;

        for (String uri : uriArray)
        {
           removePolicy(uri);
        }
    }

///////////////////////////////////////
// INHERITED ABSTRACT CLASS PROTECTED //
///////////////////////////////////////
    protected Validator getDefaultValidator()
    {
        // We maintain the singleton instance of our validator
        if (s_validator == null)
            s_validator = new WlsPolicyModelValidator();
        // Created on the first call and then shared by every instance of this model.
        return s_validator;
    }

    //////////////////////////////////
    // INHERITED FROM PROPERTYGROUP //
    /////////////////////////////////
    public void copyTo(ExternalPropertyGroup target)
    {
        // Delegates to copyTo between the two underlying storages, so the policy list and the
        // nested attribute structures are carried over together.
        getHashStructure().copyTo(target.getHashStructure());
    }
    public final void putListStructure(String property, ListStructure list)
    {
        // Declared final and writing straight to m_storage, so addPolicy's list handling cannot be
        // redirected by a subclass.
        m_storage.putListStructure(property,list);
    }
    public final ListStructure getListStructure(String property)
    {
        return m_storage.getListStructure(property);
    }
}
