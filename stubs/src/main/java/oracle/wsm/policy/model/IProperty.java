// Stand-in for OWSM's policy model (oracle.wsm.policy.model): a config property of an assertion.
package oracle.wsm.policy.model;

public interface IProperty
{
    enum CONTENT_TYPE_ENUM
    {
        required, optional, constant
    }

    String getName();

    String getDescription();

    String getValue();

    String getType();

    CONTENT_TYPE_ENUM getContentType();
}
