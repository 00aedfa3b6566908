// Stand-in for JDeveloper's web-service model (oracle.jdeveloper.webservices.model): a model kept
// in a HashStructure.
package oracle.jdeveloper.webservices.model;

import oracle.javatools.data.HashStructure;

public abstract class CoreHashStructureModel
{
    protected HashStructure m_storage;

    protected CoreHashStructureModel(HashStructure storage)
    {
        m_storage = storage;
    }

    public HashStructure getHashStructure()
    {
        return m_storage;
    }
}
