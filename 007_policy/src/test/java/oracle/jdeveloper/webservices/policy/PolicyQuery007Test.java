package oracle.jdeveloper.webservices.policy;

/**
 * The policy jobs on 007_policy's PolicyQuery.
 */
public class PolicyQuery007Test extends PolicyQueryCases
{
}
