// Stand-in for Eclipse WTP's org.eclipse.wst.server.core (the host IDE): runtimes listed in the workspace's runtimes.xml.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IPath;

public interface IRuntime
{
    String getName();

    String getId();

    IPath getLocation();
}
