// Stand-in for OWSM's bean factory (oracle.wsm.policymanager): the upgrade manager of a local
// file store named by "pm.url" (a file: folder URL) or "wsm.repository.path" (a path).
package oracle.wsm.policymanager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import oracle.wsm.policy.model.PolicyModelException;
import oracle.wsm.policy.model.impl.XmlPolicy;
import oracle.wsm.seeding.SeedingUtil;

public final class BeanFactory
{
    public enum BeanType
    {
        POJO
    }

    /** The file in the store that marks it seeded; it holds the version it was marked with. */
    private static final String MARKER = ".seeded";

    private BeanFactory()
    {
    }

    public static Object getBean(Class<?> type, Map<String, String> values, Subject subject)
        throws IOException, PolicyManagerException
    {
        return getBean(type, BeanType.POJO, values, subject);
    }

    /** An IUpgradeManager for that class, else null. */
    public static Object getBean(Class<?> type, BeanType beanType, Map<String, String> values,
        Subject subject) throws IOException, PolicyManagerException
    {
        // Only IUpgradeManager is served, and any other class gives null here, whereas OWSM's bean
        // factory serves other bean types too.
        if (type != IUpgradeManager.class)
            return null;
        Path store = storeFolder(values);
        if (!Files.isDirectory(store) || !Files.isWritable(store))
            throw new PolicyManagerException("The policy store folder " + store +
                " is missing or not writable");
        return new FileUpgradeManager(store.toRealPath(),
            values.get("oracle.wsm.seedpoliciesjar.location"));
    }

    private static Path storeFolder(Map<String, String> values) throws PolicyManagerException
    {
        String url = values.get("pm.url");
        if (url == null)
        {
            String path = values.get("wsm.repository.path");
            if (path == null)
                throw new PolicyManagerException(
                    "No policy store named (pm.url, wsm.repository.path)");
            return Path.of(path);
        }
        if (!url.startsWith("file:"))
            throw new PolicyManagerException("pm.url is no file URL: " + url);
        try
        {
            return Path.of(new URI(url));
        }
        catch (URISyntaxException e)
        {
            // A file URL built from a path may keep characters such as spaces unencoded.
            return Path.of(url.substring(5));
        }
    }

    private static final class FileUpgradeManager implements IUpgradeManager
    {
        private final Path _store;

        private final String _seedJar;

        FileUpgradeManager(Path store, String seedJar)
        {
            _store = store;
            _seedJar = seedJar;
        }

        public boolean isSeeded()
        {
            return Files.exists(_store.resolve(MARKER));
        }

        public void seedWSMPolicyRepository()
            throws IOException, URISyntaxException, PolicyManagerException
        {
            String source = _seedJar;
            // Without a seed jar: the stand-in's own seed policies, beside this class.
            if (source == null || !Files.exists(Path.of(source)))
                source = BeanFactory.class.getProtectionDomain().getCodeSource().getLocation()
                    .toString();
            seedWSMPolicyRepository(SeedingUtil.loadArtifactJars(List.of(source)));
        }

        public void seedWSMPolicyRepository(Map<String, byte[]> artifacts)
            throws IOException, PolicyManagerException
        {
            int count = 0;
            for (Map.Entry<String, byte[]> e : artifacts.entrySet())
            {
                XmlPolicy policy;
                try
                {
                    policy = XmlPolicy.read(new ByteArrayInputStream(e.getValue()), e.getKey());
                }
                catch (PolicyModelException ex)
                {
                    throw new PolicyManagerException(ex.getMessage(), ex);
                }
                if (policy == null)
                    continue;
                String name = policy.getPolicyName() != null ? policy.getPolicyName() + ".xml"
                    : e.getKey();
                Path target = _store.resolve(name).normalize();
                if (!target.startsWith(_store))
                    throw new PolicyManagerException("Policy " + name + " would leave the store");
                Files.createDirectories(target.getParent());
                Files.write(target, e.getValue());
                count++;
            }
            if (count == 0)
                throw new PolicyManagerException("No seed policies among the artifacts");
            if (!isSeeded())
                Files.writeString(_store.resolve(MARKER), "");
        }

        public boolean markAsSeeded(String version) throws IOException
        {
            Files.writeString(_store.resolve(MARKER), version);
            return true;
        }
    }
}
