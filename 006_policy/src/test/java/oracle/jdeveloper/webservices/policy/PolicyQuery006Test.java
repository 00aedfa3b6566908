package oracle.jdeveloper.webservices.policy;

/**
 * The policy jobs on 006_policy's PolicyQuery.
 */
public class PolicyQuery006Test extends PolicyQueryCases
{
}
