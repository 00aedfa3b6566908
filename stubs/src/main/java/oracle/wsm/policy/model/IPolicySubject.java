// Stand-in for OWSM's policy model (oracle.wsm.policy.model): what policies are attached to.
package oracle.wsm.policy.model;

public interface IPolicySubject
{
    String getResourcePattern();

    /** The attachTo value of the subject, e.g. binding.server. */
    String getSubjectType();

    void setSubjectType(String subjectType);
}
