package oracle.jdeveloper.webservices.policy;

/**
 * The policy jobs on 004_policy's PolicyQuery.
 */
public class PolicyQuery004Test extends PolicyQueryCases
{
}
