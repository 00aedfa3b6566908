// Stand-in for WebLogic's JWS tools (weblogic.wsee.util.cow): a reader over a jar that holds the
// compiled classes and sources of a web service.
package weblogic.wsee.util.cow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public interface CowReader
{
    /** The names of the jar's entries. */
    List<String> getEntryNames() throws IOException;

    /** The bytes of the named entry, or null when the jar has no such entry. */
    byte[] getEntry(String name) throws IOException;

    class Factory
    {
        private Factory()
        {
        }

        public static CowReader newInstance(final File jar)
        {
            return new CowReader()
            {
                public List<String> getEntryNames() throws IOException
                {
                    List<String> names = new ArrayList<String>();
                    try (ZipFile zip = new ZipFile(jar))
                    {
                        zip.stream().forEach(e -> names.add(e.getName()));
                    }
                    return names;
                }

                public byte[] getEntry(String name) throws IOException
                {
                    try (ZipFile zip = new ZipFile(jar))
                    {
                        ZipEntry entry = zip.getEntry(name);
                        if (entry == null)
                            return null;
                        try (InputStream in = zip.getInputStream(entry))
                        {
                            return in.readAllBytes();
                        }
                    }
                }
            };
        }
    }
}
