/*
 * Immutable holder of a server's connection settings: the Eclipse IServer, the host and port to
 * reach, whether that port is the SSL one, the login name and password, and whether the server is
 * remote. The constructor sets every field once; the getters only read them back.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import org.eclipse.wst.server.core.IServer;

/**
 * A WebLogic server: where it listens, how to log in, and whether it runs on another machine.
 */
public class WeblogicServer
{
    private final IServer server;
    private final String hostname;
    private final int port;
    private final boolean useSSLPort;
    private final String username;
    private final String password;
    /**
     * Given by the caller; nothing here derives it from the host name.
     */
    private final boolean remote;

    public WeblogicServer( final IServer server, final String hostname, final int port, final boolean useSSLPort,
                           final String username, final String password, final boolean remote )
    {
        this.server = server;
        this.hostname = hostname;
        this.port = port;
        this.useSSLPort = useSSLPort;
        this.username = username;
        this.password = password;
        this.remote = remote;
    }

    public IServer getServer()
    {
        return this.server;
    }

    public String getHostname()
    {
        return this.hostname;
    }

    public int getPort()
    {
        return this.port;
    }

    public boolean isUseSSLPort()
    {
        return this.useSSLPort;
    }

    public String getUsername()
    {
        return this.username;
    }

    public String getPassword()
    {
        return this.password;
    }

    public boolean isRemote()
    {
        return this.remote;
    }
}
