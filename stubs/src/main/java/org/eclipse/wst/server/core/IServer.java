// Stand-in for Eclipse WTP's org.eclipse.wst.server.core (the host IDE): runtimes listed in the workspace's runtimes.xml.
package org.eclipse.wst.server.core;

public interface IServer
{
    IRuntime getRuntime();
}
