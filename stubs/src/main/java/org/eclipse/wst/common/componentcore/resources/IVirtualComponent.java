// Stand-in for Eclipse WTP's org.eclipse.wst.common.componentcore (the host IDE): a project's component root folder.
package org.eclipse.wst.common.componentcore.resources;

public interface IVirtualComponent
{
    IVirtualFolder getRootFolder();
}
