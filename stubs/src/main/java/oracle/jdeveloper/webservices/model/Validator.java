// Stand-in for JDeveloper's web-service model (oracle.jdeveloper.webservices.model): the checks of
// a model's properties.
package oracle.jdeveloper.webservices.model;

import java.util.List;
import java.util.Map;

public abstract class Validator
{
    /** The properties this validator checks; null for all. */
    protected final String[] m_properties;

    protected Validator(String[] properties)
    {
        m_properties = properties;
    }

    /**
     * The errors of the named properties of the model (or of all the others when exclude is
     * set), with validators for nested models by property.
     */
    @SuppressWarnings("rawtypes")
    protected abstract List getValidationErrors(CoreHashStructureModel model, String[] properties,
        boolean exclude, Map validators);
}
