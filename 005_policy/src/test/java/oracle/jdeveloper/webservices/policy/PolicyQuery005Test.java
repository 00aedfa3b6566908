package oracle.jdeveloper.webservices.policy;

/**
 * The policy jobs on 005_policy's PolicyQuery.
 */
public class PolicyQuery005Test extends PolicyQueryCases
{
}
