// Stand-in for OWSM's seeding utilities (oracle.wsm.seeding): the policy artifacts of folders or jars.
package oracle.wsm.seeding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SeedingUtil
{
    private SeedingUtil()
    {
    }

    /**
     * The .xml files of each location (a folder or a jar, as a path or a file: URL) by their path
     * in it, with '/'.
     */
    public static Map<String, byte[]> loadArtifactJars(List<String> locations)
        throws IOException, URISyntaxException
    {
        Map<String, byte[]> artifacts = new LinkedHashMap<String, byte[]>();
        for (String location : locations)
        {
            Path path = location.startsWith("file:") ? Path.of(new URI(location))
                : Path.of(location);
            if (Files.isDirectory(path))
            {
                try (Stream<Path> files = Files.walk(path))
                {
                    for (Path f : files.filter(p -> p.toString().endsWith(".xml")).sorted()
                        .toList())
                    {
                        String name = path.relativize(f).toString();
                        artifacts.put(name.replace(File.separatorChar, '/'), Files.readAllBytes(f));
                    }
                }
                continue;
            }
            try (ZipFile jar = new ZipFile(path.toFile()))
            {
                for (ZipEntry e : jar.stream().filter(z -> z.getName().endsWith(".xml")).toList())
                {
                    try (InputStream in = jar.getInputStream(e))
                    {
                        artifacts.put(e.getName(), in.readAllBytes());
                    }
                }
            }
        }
        return artifacts;
    }
}
