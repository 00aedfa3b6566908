// Stand-in for OWSM's upgrade manager (oracle.wsm.policymanager): seeding of a local policy store.
package oracle.wsm.policymanager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

public interface IUpgradeManager
{
    boolean isSeeded();

    /** Copies the seed jar's policies, or with none the stand-in's own, into the store. */
    void seedWSMPolicyRepository() throws IOException, URISyntaxException, PolicyManagerException;

    /** Copies the policies among the artifacts (path to file content) into the store. */
    void seedWSMPolicyRepository(Map<String, byte[]> artifacts)
        throws IOException, PolicyManagerException;

    boolean markAsSeeded(String version) throws IOException;
}
