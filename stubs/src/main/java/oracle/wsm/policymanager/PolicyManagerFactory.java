// Stand-in for OWSM's policy manager factory (oracle.wsm.policymanager): services over a file store,
// locally or through a stand-in server on this machine whose store the system property
// oracle.wsm.remote.store names.
package oracle.wsm.policymanager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

public final class PolicyManagerFactory
{
    public enum PM_MODE_ENUM
    {
        local, remote
    }

    private PolicyManagerFactory()
    {
    }

    public static IQueryService createQueryService(PM_MODE_ENUM mode, Map<String, String> values)
        throws PolicyManagerException
    {
        return openStore(mode, values);
    }

    public static IPolicyService createPolicyService(PM_MODE_ENUM mode, Map<String, String> values)
        throws PolicyManagerException
    {
        return openStore(mode, values);
    }

    private static PolicyStore openStore(PM_MODE_ENUM mode, Map<String, String> values)
        throws PolicyManagerException
    {
        String folder;
        if (mode == PM_MODE_ENUM.local)
        {
            folder = values.get("mds.module.home");
            if (folder == null)
                throw new PolicyManagerException("No policy store folder given (mds.module.home)");
        }
        else
        {
            // The t3 URL is only checked for naming this machine, and no connection is made,
            // unlike OWSM, which looks the services up on the server at java.naming.provider.url.
            String url = values.get("java.naming.provider.url");
            folder = System.getProperty("oracle.wsm.remote.store");
            if (folder == null || !isThisMachine(url))
                throw new PolicyManagerException("No server answers at " + url);
        }
        Path root = Path.of(folder);
        if (!Files.isDirectory(root))
            throw new PolicyManagerException("No policy store at " + root);
        return new PolicyStore(root);
    }

    private static boolean isThisMachine(String url)
    {
        if (url == null || !url.matches("t3s?://.+"))
            return false;
        String host = url.replaceFirst("^t3s?://", "").replaceFirst("[/?].*$", "")
            .replaceFirst(":\\d+$", "").replaceAll("[\\[\\]]", "");
        if (Set.of("localhost", "127.0.0.1", "::1").contains(host.toLowerCase()))
            return true;
        try
        {
            return host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName());
        }
        catch (UnknownHostException e)
        {
            return false;
        }
    }
}
