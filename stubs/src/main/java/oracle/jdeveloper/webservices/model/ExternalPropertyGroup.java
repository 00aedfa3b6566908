// Stand-in for JDeveloper's web-service model (oracle.jdeveloper.webservices.model): a group of
// properties in its own HashStructure, checked by its validator.
package oracle.jdeveloper.webservices.model;

import java.util.List;

import oracle.javatools.data.HashStructure;

public abstract class ExternalPropertyGroup extends CoreHashStructureModel
{
    /** A new, empty group. */
    protected ExternalPropertyGroup()
    {
        this(HashStructure.newInstance());
    }

    /** A group over loaded or persisted storage. */
    protected ExternalPropertyGroup(HashStructure storage)
    {
        super(storage);
    }

    protected abstract Validator getDefaultValidator();

    /** The errors the default validator finds in the group's properties. */
    public List<?> validate()
    {
        Validator validator = getDefaultValidator();
        return validator.getValidationErrors(this, validator.m_properties, false, null);
    }

    public void copyTo(ExternalPropertyGroup target)
    {
        m_storage.copyTo(target.m_storage);
    }
}
