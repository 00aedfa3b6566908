/*
 * Builds java.net.URL instances from separate parts, file paths and relative specifications
 * without relying on URL's string parser. All construction funnels into newURLInternal, which
 * creates a bare URL for the protocol and then reflectively calls URL's declared set method to
 * fill in host, port, authority, user info, path, query and reference. The replace*Part methods
 * copy every component of an existing URL except one, and newURL(URL, String) resolves a relative
 * path through the resolveRelative pair before replacing the path. File paths are normalized by
 * sanitizePath to forward slashes with a leading slash, and the directory variants make sure the
 * path ends with a slash.
 */
package oracle.jdeveloper.webservices.policy;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A factory class for constructing various kinds of URLs.
 */
public final class URLFactory 
{
    /** The protocol name of file URLs. */
    public static final String FILE_PROTOCOL = "file";

    // Reference to the hidden setter method for building URLs resiliantly
    private static final Method urlSet;

    // Initialize the hidden setter method
    static
    {
        try 
        {
            // Looks up URL's eight-argument set(protocol, host, port, authority, userInfo, path,
            // query, ref) once at class load; the argument array built in newURLInternal must
            // follow this exact order.
            urlSet = URL.class.getDeclaredMethod("set",
                        String.class, String.class, int.class, String.class, 
                        String.class, String.class, String.class, String.class);
            // setAccessible allows the non-public method to be invoked; if the lookup throws,
            // class initialization fails and every method of this class becomes unusable.
            urlSet.setAccessible(true);
        } catch (NoSuchMethodException e) 
        {
            throw new IllegalStateException(); //Should never happen
        }
    }

    /**
     * Creates a new URL instance of the same protocol, user info, host, port,
     * path, query, and reference as the original URL. 
     *
     * @param url the URL being copied
     * @return the new URL instance
     */
    public static URL copyURL(URL url) 
    {
        // Calls newURLInternal directly, so all seven components, including a port of -1, are
        // carried over unchanged.
        return newURLInternal(url.getProtocol(), url.getUserInfo(), 
                              url.getHost(), url.getPort(), url.getPath(),
                              url.getQuery(), url.getRef());
    }

    /**
     * Returns a new URL resolving the specified relative specification against 
     * the path of the given base URL, keeping the other parts of the base URL.
     *
     * @param baseURL the base URL
     * @param relativeSpec the new URL specification
     * @return the new URL or null if it cannot be constructed
     */
    public static URL newURL(URL baseURL, String relativeSpec) 
    {
        // The base path's last element is treated as a directory: base "/a/b/c.xml" with spec
        // "../d" splits into [a, b, c.xml], ".." drops c.xml, "d" is added, giving "/a/b/d"; the
        // base's query and ref are kept.
        String newPath = resolveRelative(baseURL.getPath(), relativeSpec);
        return replacePathPart(baseURL, newPath);
    }

    /**
     * Returns a new URL directory by using a relative specification resolved 
     * against the given URL base. If the specified relativeSpec is null, a null
     * is returned.
     *
     * @param baseURL the base URL to use for the resolution
     * @param relativeSpec the specification that will be resolved against the
     *        given base
     * @return the new URL or null if no relativeSpec is given
     */
    public static URL newDirURL(URL baseURL, String relativeSpec) 
    {
        if (relativeSpec != null)
        {
            // Appending "/" makes resolveRelative keep the trailing slash, so "sub" against base
            // "/a" gives "/a/sub/" rather than "/a/sub".
            return relativeSpec.endsWith("/") ?
                newURL(baseURL, relativeSpec) : 
                newURL(baseURL, relativeSpec + "/");
        }

        return null;
    }

    /**
     * Returns a new URL using the given protocol and a file path. The file path 
     * may include a query section appended to the file path after a question 
     * mark to represent a query string.
     *
     * @param protocol the protocol of the new URL
     * @param path the file path + possible query string
     * @return the new URL
     */
    public static URL newURL(String protocol, String path) 
    {
        String query = null;
        // A null path is passed on as is; otherwise the path is split at the first '?', e.g.
        // "dir/f.txt?x=1" gives path "dir/f.txt" and query "x=1", and any later '?' stays inside
        // the query.
        int index = (path != null) ? path.indexOf("?") : -1;
        if (index != -1)
        {
            query = path.substring(index + 1);
            path = path.substring(0, index);
        }

        // The result has no user info, host, port (-1) or reference.
        return newURL(protocol, null, null, -1, path, query, null);
    }

    /**
     * Returns a URL directory with a given protocol, using a given directory
     * path appended with a forward slash if it does not already end with one.
     *
     * @param protocol the protocol of the new URL
     * @param dirPath the directory path for the new URL
     * @return the new URL
     */
    public static URL newDirURL(String protocol, String dirPath) 
    {
        // dirPath must be non-null here, unlike newURL(String, String), which accepts a null path.
        return dirPath.endsWith("/") ?
            newURL(protocol, dirPath) : 
            newURL(protocol, dirPath + "/");
    }

    /**
     * Returns a new URL using the given URL replacing the protocol part, keeping 
     * the user info, host, port, path, query, and reference details.
     *
     * @param url the base URL to use
     * @param newProtocol the new protocol to use
     * @return the new URL
     */
    public static URL replaceProtocolPart(URL url, String newProtocol) 
    {
        String userinfo = url.getUserInfo();
        String host = url.getHost();
        int port = url.getPort();
        String path = url.getPath();
        String query = url.getQuery();
        String ref = url.getRef();
        // Goes through the public seven-argument newURL rather than calling newURLInternal
        // directly as the other replace methods do.
        return newURL(newProtocol, userinfo, host, port, path, query, ref);
    }

    /**
     * Returns a new URL using the given URL replacing the port part, keeping 
     * the protocol, user info, host, path, query, and reference details. 
     *
     * @param url the base URL to use
     * @param newPort the new port
     * @return the new URL
     */
    public static URL replacePortPart(URL url, int newPort) 
    {
        String protocol = url.getProtocol();
        String userinfo = url.getUserInfo();
        String host = url.getHost();
        String path = url.getPath();
        String query = url.getQuery();
        String ref = url.getRef();
        // A negative port means no port; newURLInternal then leaves it out of the authority.
        return newURLInternal(protocol, userinfo, host, newPort, path, query, ref);
    }

    /**
     * Returns a new URL using the given URL replacing the host part, keeping 
     * the protocol, user info, port, path, query, and reference details. 
     *
     * @param url the base URL to use
     * @param newHost the new host
     * @return the new URL
     */
    public static URL replaceHostPart(URL url, String newHost) 
    {
        String protocol = url.getProtocol();
        String userinfo = url.getUserInfo();
        int port = url.getPort();
        String path = url.getPath();
        String query = url.getQuery();
        String ref = url.getRef();
        return newURLInternal(protocol, userinfo, newHost, port, path, query, ref);
    }

    /**
     * Returns a new URL using the given URL replacing the path part, keeping 
     * the protocol, user info, host, port, query, and reference details. 
     *
     * @param url the base URL to use
     * @param newPath the new path
     * @return the new URL
     */
    public static URL replacePathPart(URL url, String newPath) 
    {
        String protocol = url.getProtocol();
        String userinfo = url.getUserInfo();
        String host = url.getHost();
        int port = url.getPort();
        String query = url.getQuery();
        String ref = url.getRef();

        // In case of file protocol and host set (e.g. via UNC - Universal 
        // Naming Convention), reset the host if the newPath starts with // 
        // (more than one forward slash) since then the path would be that 
        // newPath without the leading forward slash. This is because UNC is a 
        // protocol used by windows and therefore cannot have a single leading 
        // forward slash or else the host would erroneously be taken to the 
        // value of the first directory of the path. For example, a UNC URL 
        // with host = 'share' and path = '/localhost'' would become 
        // /share//localhost and then when reconstructed as URL, 'localhost' 
        // would become the host of 'share'. In this case, the startWith the 
        // '//' check would make host null and path '/share/localhost', which 
        // would be correct.
        if ("file".equals(protocol) && 
            ((host != null) && !host.isEmpty()) &&
            newPath.startsWith("//"))
        {
            // newURLInternal turns the null host into an empty one, which also leaves the
            // authority empty.
            host = null;
        }
        return newURLInternal(protocol, userinfo, host, port, newPath, query, ref);
    }

    /**
     * Returns a new URL using the given URL replacing the reference (hash) 
     * part, keeping the protocol, user info, host, port, path, and query 
     * details. 
     *
     * @param url the base URL to use
     * @param newRef the new reference
     * @return the new URL
     */
    public static URL replaceRefPart(URL url, String newRef) 
    {
        String protocol = url.getProtocol();
        String userinfo = url.getUserInfo();
        String host = url.getHost();
        int port = url.getPort();
        String path = url.getPath();
        String query = url.getQuery();
        return newURLInternal(protocol, userinfo, host, port, path, query, newRef);
    }

    /**
     * Returns a new URL using the given URL replacing the query part, keeping 
     * the protocol, user info, host, port, path, and reference details. 
     *
     * @param url the base URL to use
     * @param newQuery the new query
     * @return the new URL
     */
    public static URL replaceQueryPart(URL url, String newQuery) 
    {
        String protocol = url.getProtocol();
        String userinfo = url.getUserInfo();
        String host = url.getHost();
        int port = url.getPort();
        String path = url.getPath();
        String ref = url.getRef();
        return newURLInternal(protocol, userinfo, host, port, path, newQuery, ref);
    }

    /**
     * Returns a new URL created from a given URL specification. If the URL
     * specification is null, a null is returned. If there is path element
     * and no protocol element, the URL specification is interpreted to be
     * a file and the protocol will be set to 'file:'.
     *
     * @param urlSpec the URL specification
     * @return the new URL or null if the URL cannot be constructed or no
     *         URL specification was given
     */
    public static URL newURL(String urlSpec) 
    {
        // Neither forces a trailing slash nor treats colon-free text as a file path.
        return newURL(urlSpec, false, false);
    }

    public static URL newURL(String urlSpec, boolean forceDir, boolean assumeFile)
    {
        if (urlSpec == null)
            return null;
        // The slash is added before the file-path checks below, so a forced directory also ends
        // with "/" in the resulting file URL.
        if (forceDir && !urlSpec.endsWith("/"))
            urlSpec = urlSpec + "/";

        int urlSpecLen = urlSpec.length();
        if (urlSpecLen > 0)
        {
            // Treated as a file path when it starts with the platform separator or '/', has ':' as
            // its second character (drive style), or has no colon at all while assumeFile is set;
            // e.g. "C:\tmp\a" is sanitized to "/C:/tmp/a".
            int firstChar = urlSpec.charAt(0);
            if ((firstChar == File.separatorChar) || (firstChar == '/') ||
                ((urlSpecLen > 1) && (urlSpec.charAt(1) == ':')) ||
                ((urlSpec.indexOf(':') < 0) && assumeFile))
            {
                return newFileURL(urlSpec);
            }
        }

        // A case-insensitive "file:" prefix (5 characters) is stripped and the rest sanitized, so
        // "FILE:/x" and "file:/x" both give a file URL with path "/x".
        if (urlSpec.toLowerCase().startsWith("file:"))
            return newFileURL(urlSpec.substring(5));
        
        try
        {
            // Any other spec goes to the URL constructor; malformed text or an unknown protocol
            // yields null instead of an exception.
            return new URL(urlSpec);
        }
        catch (MalformedURLException mue)
        {
            return null;
        }
    }

    /**
     * Returns a new file URL for the given file path, with backslashes turned
     * into forward slashes and a leading forward slash added if missing.
     * If the file path is null, a null is returned.
     *
     * @param filePath the file path
     * @return the new file URL or null if file path is not given
     */
    public static URL newFileURL(String filePath) 
    {
        // Backslashes are converted and a leading slash is added by sanitizePath before the text
        // is split into path and query.
        if (filePath == null)
            return null;

        String path = sanitizePath(filePath);
        return newURL(FILE_PROTOCOL, path);
    }

    /**
     * Returns a new file URL using a given file object, which may be
     * a file or directory object.
     *
     * @param file the file to use
     * @return the new file url or null if the file is not given
     */
    public static URL newFileURL(File file) 
    {
        if (file == null)
            return null;
        String filePath = file.getAbsolutePath();
        // isDirectory consults the file system, so a path that does not exist yet becomes a file
        // URL without a trailing slash.
        return file.isDirectory() ? newDirURL(filePath) : newFileURL(filePath);
    }

    /**
     * Returns a new URL directory using a given directory path appended
     * with a forward slash to a standard file prefix. No resolution is
     * performed; the given URL specification is simply parsed as the string
     * for the new URL.
     *
     * @param dirPath the directory specification for the new URL
     * @return the new directory URL
     */
    public static URL newDirURL(String dirPath) 
    {
        if (dirPath == null)
            return null;

        // The trailing slash is checked after sanitizing, so a Windows path ending in a backslash
        // already ends with "/" and gets no second one.
        String path = sanitizePath(dirPath);
        if (!path.endsWith("/"))
            path += "/";

        return newURL(FILE_PROTOCOL, path);
    }

    /**
     * Returns a new file URL directory for the absolute path of the given
     * directory. A null is returned if the directory is not given.
     *
     * @param dir the directory to use
     * @return the new directory URL for the given file
     */
    public static URL newDirURL(File dir) 
    {
        // Uses the absolute path, so a relative File is resolved against the current working
        // directory.
        return (dir != null) ? newDirURL(dir.getAbsolutePath()) : null;
    }

    /**
     * Returns a new URL constructed from the given parameters
     *
     * @param protocol the protocol of the new URL
     * @param userinfo the subcomponent of userinfo
     * @param host the host
     * @param port the port
     * @param path the path
     * @param query the query string
     * @param ref the reference string
     * @return the new URL
     */
    public static URL newURL(String protocol, String userinfo, String host,
        int port, String path, String query, String ref)
    {
        // 'file' and 'jar' are special protocols
        if ("file".equals(protocol))
            protocol = "file";
        else if ("jar".equals(protocol))
            protocol = "jar";

        return newURLInternal(protocol, userinfo, host, port, path, query, ref);
    }

    /**
     * Returns a properly initialized URL using the given information.
     */
    private static URL newURLInternal(String protocol, String userinfo, 
                                      String host, int port, 
                                      String path, String query, 
                                      String ref)
    {
        try
        {
            // The seed starts with an empty host and file; a protocol without a registered handler
            // throws MalformedURLException here, which is caught below and turned into null.
            URL seed = new URL(protocol, "", -1, "");
            // Null host and path become empty strings so that the isEmpty check below cannot fail
            // on null.
            host = (host == null) ? "" : host;
            path = (path == null) ? "" : path;
            String authority = "";
            if (!host.isEmpty())
            {
                // The authority is "[userinfo@]host[:port]", e.g. host "h" and port 8080 give
                // "h:8080"; without a host it stays empty even when a port is given.
                authority = ((userinfo == null) ? "" : userinfo + "@") +
                    ((port < 0) ? host : host + ":" + port);
            }
            Object[] args = 
                new Object[]{protocol, host, Integer.valueOf(port), 
                             authority, userinfo, path, query, ref};
            // Overwrites the seed's fields in place, so the returned object is the seed itself.
            urlSet.invoke(seed, args);
            return seed;
        }
        catch (Exception e)
        {
            // Any failure, including a reflective invocation error, is printed and yields null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Three cases: with no backslash only a leading '/' is added (an empty string stays empty);
     * with a backslash at index 0 every backslash becomes '/', e.g. "\\srv\share" becomes
     * "//srv/share"; otherwise the path is rebuilt segment by segment after exactly one leading
     * '/'.
     */
    private static String sanitizePath(String path) 
    {
        int backslash = path.indexOf('\\');
        if (backslash < 0)
        {
            if (path.length() > 0 && path.charAt(0) != '/')
                path = '/' + path;
        }
        else if (backslash == 0)
        {
            path = path.replace('\\', '/');
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            // A leading '/' is skipped because the builder already starts with one.
            int start = (path.charAt(0) != '/') ? 0 : 1;
            builder.append('/');
            do {
                builder.append(path, start, backslash);
                builder.append('/');
                start = backslash + 1;
                backslash = path.indexOf('\\', start);                    
            } while (backslash > 0);
            // Appends the text after the last backslash, e.g. "a\b" becomes "/a/b".
            builder.append(path, start, path.length());
            path = builder.toString();
        }
        return path;
    }

    /**
     * Applies each '/'-separated segment of relPath to pathElems, which is changed in place: ".."
     * removes the last element (nothing happens on an empty list, so the result cannot climb above
     * the root), "." is ignored, empty segments from "//" are skipped, and any other segment is
     * appended.
     */
    static String resolveRelative(ArrayList pathElems, String relPath, 
                                  StringBuffer newPath)
    {
        boolean lastElemIsRelativeDir = false;
        int pos = 0;
        for (;;)
        {
            int newPos = relPath.indexOf('/', pos);
            boolean done = (newPos == -1);
            String substr = done ? relPath.substring(pos) :
                                   relPath.substring(pos, newPos);
            if (substr.length() > 0)
            {
                if (substr.equals(".."))
                {
                    // Backup to the parent in the resolved path
                    int n = pathElems.size();
                    if (n > 0)
                        pathElems.remove(n - 1);
                    lastElemIsRelativeDir = true;
                }
                else if (substr.equals("."))
                {
                    // Just a reference to the present
                    lastElemIsRelativeDir = true;
                }
                else
                {
                    // New directory added to resolved path
                    pathElems.add(substr);
                    lastElemIsRelativeDir = false;
                }
            }
            if (done)
            {
                Iterator iter = pathElems.iterator();
                while (iter.hasNext())
                {
                    // Each element is followed by '/', so the text always ends with a slash at
                    // this point unless the list is empty.
                    newPath.append(iter.next().toString()).append('/');
                }
                // Scrutinize last element of the relative spec to determine 
                // if it is or ends with ".." or "." in which case the 
                // resolution path should be to a directory under which files 
                // are referenced
                if (!(lastElemIsRelativeDir || relPath.endsWith("/")) && 
                    (relPath.length() != 0))
                {
                    int length = newPath.length();
                    if (length > 0)
                        newPath.setLength(length - 1);
                }
                return newPath.toString();
            }
            pos = newPos + 1;
        } // for (;;)
        // Never gets here ...
    }

    /**
     * Splits basePath on '/' into its non-empty segments; a trailing slash adds no element, so
     * "/a/b/" and "/a/b" resolve the same way.
     */
    private static String resolveRelative(String basePath, String relPath)
    {
        ArrayList pathElems = new ArrayList();
        int pos = 0;
        for (;;)
        {
            int newPos = basePath.indexOf('/', pos);
            boolean done = (newPos == -1);
            String substr = done ? 
                basePath.substring(pos) : 
                basePath.substring(pos, newPos);

            // The second condition never adds anything on its own, because an empty substring
            // means newPos equals pos; in effect empty segments are always dropped.
            if ((substr.length() > 0) || 
                (newPos == (pos + 1)))
            {
                pathElems.add(substr);
            }
            if (done)
            {
                // Scrutinize first element of the base spec as we need
                // to preserve leading slashes.
                StringBuffer newPath = new StringBuffer();
                // Because empty segments were dropped, leading slashes are restored here: two for
                // a path starting with "//" (UNC-style), one for "/", none for a relative base.
                if (basePath.startsWith("//"))
                    newPath.append("//");
                else if (basePath.startsWith("/"))
                    newPath.append('/');
                return resolveRelative(pathElems, relPath, newPath);
            }
            pos = newPos + 1;
        } // for (;;)
        // Never gets here ...
    }
    
    // Prevent instantiation
    private URLFactory()
    {
    }

}
