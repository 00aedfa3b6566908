// Stand-in for OWSM's policy subject (oracle.wsm.policy.model.impl): a resource pattern and attachTo.
package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.model.IPolicySubject;

public class PolicySubject implements IPolicySubject
{
    private final String _resourcePattern;

    private String _subjectType;

    public PolicySubject(String resourcePattern)
    {
        this(resourcePattern, null);
    }

    public PolicySubject(String resourcePattern, String attachTo)
    {
        _resourcePattern = resourcePattern;
        _subjectType = attachTo;
    }

    public String getResourcePattern()
    {
        return _resourcePattern;
    }

    public String getSubjectType()
    {
        return _subjectType;
    }

    public void setSubjectType(String subjectType)
    {
        _subjectType = subjectType;
    }
}
