/*
 * Defines what a web-service runtime supplies for one web project: compilers for the project, for
 * an EAR project or for a single compilation unit, the service URI and service name of a unit,
 * whether HTTPS traffic is required, and a policy query for a server runtime.
 */
package oracle.eclipse.tools.webservices.runtimes;

import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;
import oracle.eclipse.tools.webservices.compiler.WebServiceCompiler;
import oracle.eclipse.tools.webservices.compiler.WebServiceEarProjectCompiler;
import oracle.eclipse.tools.webservices.compiler.WebServiceProjectCompiler;
import oracle.eclipse.tools.webservices.policy.IPolicyQuery;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.wst.server.core.IRuntime;

/**
 * A web-service runtime: what the host asks of a server runtime for a web project.
 */
public abstract class WSRuntime
{
    /**
     * Returns a WSRuntime, so the host can create a runtime and bind it to its project in one
     * expression before it calls the other methods.
     */
    public abstract WSRuntime setProject( WebServiceProject project );

    public abstract boolean requiresHttpsTraffic();

    public abstract WebServiceProjectCompiler getWebServiceProjectCompiler();

    public abstract WebServiceEarProjectCompiler getWebServiceEarProjectCompiler( IProject earProject );

    public abstract String getServiceUri( ICompilationUnit compilationUnit ) throws WebServicesException, InvalidWebServiceException;

    public abstract String getWSServiceName( ICompilationUnit compilationUnit );

    public abstract WebServiceCompiler getWebServiceCompiler( ICompilationUnit compilationUnit ) throws WebServicesException;

    public abstract IPolicyQuery getPolicyQuery( IRuntime runtime );
}
