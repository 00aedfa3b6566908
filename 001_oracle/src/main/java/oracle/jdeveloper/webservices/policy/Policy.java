/*
 * Wraps a policy name and an optional IPolicy model object so callers can read the policy's
 * category, description, serialized XML and overridable config properties. Identity rests on the
 * name alone: equals and hashCode ignore the wrapped IPolicy and the cached description. The
 * description is computed on first request and then reused, so a later setName does not change it.
 * Config properties are gathered by walking the bindings of every simple and scenario assertion
 * and keeping those whose content type marks them as overridable.
 */
package oracle.jdeveloper.webservices.policy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.eclipse.tools.webservices.policy.IOWSMWsPolicy;
import oracle.wsm.policy.model.IAssertionBindings;
import oracle.wsm.policy.model.IConfig;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IProperty;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.model.PolicyModelException;
import oracle.wsm.policy.parser.PolicySerializationFailedException;
import oracle.wsm.policy.util.PolicyUtil;

/**
 *  Generic class representing all policies.
 */

public class Policy implements IOWSMWsPolicy
{

    public Policy(String name)
    {
        // Delegates with a null IPolicy, so getType and getXMLString return null and
        // getConfigOverrideProperties returns an empty list for such a policy.
        this(name, null);
    }

    public Policy(String name, IPolicy policy)
    {
        _name = name;
        _remoteObject = policy;
    }

    public void setName(String newname)
    {
        _name = newname;
    }

    public String getName()
    {
        return _name;
    }

    public String getType()
    {
        // The category of the wrapped IPolicy serves as the type; without a wrapped policy there
        // is no type.
        if (_remoteObject != null)
            return _remoteObject.getCategory();
        else
            return null;
    }

    public IPolicy getRemoteObject()
    {
        return _remoteObject;
    }

    public String getDescription()
    {
        // Computed once and cached; later calls return the cached text even if the name or the
        // default locale has changed since.
        if (_description == null)
        {
            // Uses the JVM default locale in effect at the time of the first call.
            if (_remoteObject != null)
                _description = _remoteObject.getDescription(Locale.getDefault());
            else
            {
                // Without a wrapped policy, the name stands in as the description.
                _description = _name;
            }
        }
        return _description;
    }

    public String getXMLString()
    {
        if (_remoteObject != null)
        {
            try
            {
                // A serialization failure is swallowed and reported as null, the same result as
                // having no wrapped policy.
                return PolicyUtil.convertPolicyToStr(_remoteObject);
            } catch (PolicySerializationFailedException e)
            {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public boolean equals(Object object)
    {
        // A Policy is uniquely identified by its name so we only compare that
        // value.
        if (this == object)
            return true;
        if (!(object instanceof Policy))
            return false;
        Policy other = (Policy)object;
        // Null-tolerant name comparison: two policies that both have null names are equal.
        if (this._name == null ? other._name != null :
            !this._name.equals(other._name))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        // Only the name feeds the hash, which keeps it consistent with equals; a null name hashes
        // to 37 * 1 + 0 = 37.
        final int PRIME = 37;
        int result = 1;
        result = PRIME * result + ((this._name == null) ? 0 : this._name.hashCode());
        return result;
    }

    public List<PolicyQuery.ConfigOverrideProperty> getConfigOverrideProperties()
    {
        List<PolicyQuery.ConfigOverrideProperty> configProps =
            new ArrayList<PolicyQuery.ConfigOverrideProperty>();
        // Passing null means no config-type filter, so every config of every assertion is visited.
        List<IConfig> allConfigs = getAllConfigs(null);
        for (IConfig config : allConfigs)
        {
            List<IProperty> props = config.getProperties();
            for (IProperty prop : props)
            {
                IProperty.CONTENT_TYPE_ENUM type = prop.getContentType();
                // Only properties whose content type is required or optional are collected; each
                // result is tagged with this policy's name.
                if (type == IProperty.CONTENT_TYPE_ENUM.required ||
                    type == IProperty.CONTENT_TYPE_ENUM.optional)
                {
                    configProps.add(new PolicyQuery.ConfigOverrideProperty(prop, this.getName()));
                }
            }
        }
        return configProps;
    }

    // Get all configs including scenario configs (inside composite assertion)
    private List<IConfig> getAllConfigs(IConfig.CONFIG_TYPE_ENUM configType)
    {
        List<IConfig> configList = new ArrayList<IConfig>();
        // No wrapped policy yields an empty list.
        if (_remoteObject == null)
            return configList;
        List<ISimpleAssertion> assertList = null;
        try
        {
            // Also reaches scenario assertions nested in composites; on PolicyModelException the
            // trace is printed and an empty list is returned rather than a partial one.
            assertList = PolicyUtil.getAllSimpleAndScenarioAssertions(_remoteObject);
        } catch (PolicyModelException ex)
        {
            ex.printStackTrace();
            return configList;
        }
        for (ISimpleAssertion polAssert : assertList)
        {
            IAssertionBindings bind = polAssert.getBindings();
            // Assertions without bindings contribute no configs.
            if (bind == null)
                continue;

            List<IConfig> configs = bind.getConfigs();
            for (IConfig config : configs)
            {
                // A null configType accepts every config; otherwise only configs whose type is the
                // same enum constant are kept.
                if (configType == null)
                {
                    configList.add(config);
                    continue;
                }
                if (config.getConfigType() == configType)
                {
                    configList.add(config);
                }
            }
        }

        return configList;
    }

    /**
     *  The policy name with new name/version.
     */
    private String _name;

    /**
     *  The description of the policy.
     */
    private String _description;

     /**
     *  The remote policy implementation.
     */
    private IPolicy _remoteObject;

}
