/*
 * Supplies the compilers, service URI, service name and policy query that a web service project
 * needs. Most work is delegated to WebServiceCompilerFactory, JwsFactory and the compiler classes.
 * The project is set through a constructor or setProject and is read only by
 * getWebServiceProjectCompiler; the other methods work from their arguments. The policy query
 * class is loaded by name through reflection, and the method returns null when that class cannot
 * be loaded or instantiated.
 */
package oracle.eclipse.tools.webservices.common.runtimes;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceCompilerFactory;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceEarProjectCompilerImpl;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceProjectCompilerImpl;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;
import oracle.eclipse.tools.webservices.compiler.Jws;
import oracle.eclipse.tools.webservices.compiler.JwsFactory;
import oracle.eclipse.tools.webservices.compiler.WebServiceCompiler;
import oracle.eclipse.tools.webservices.compiler.WebServiceEarProjectCompiler;
import oracle.eclipse.tools.webservices.compiler.WebServiceProjectCompiler;
import oracle.eclipse.tools.webservices.policy.IPolicyQuery;
import oracle.eclipse.tools.webservices.runtimes.WSRuntime;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.wst.server.core.IRuntime;

public class WSRuntimeImpl extends WSRuntime
{
    /**
     * Stays null after the no-argument constructor until setProject is called.
     */
    private WebServiceProject project;

    public WSRuntimeImpl()
    {
    }

    public WSRuntimeImpl( final IProject project )
    {
        this( new WebServiceProject( project ) );
    }

    public WSRuntimeImpl( final WebServiceProject project )
    {
        setProject( project );
    }

    /**
     * Returns this so calls can be chained; the non-null rule is checked only by an assert.
     */
    @Override
    public WSRuntime setProject( final WebServiceProject project )
    {
        assert (project != null);

        this.project = project;

        return this;
    }

    @Override
    public boolean requiresHttpsTraffic()
    {
        // This runtime never requires HTTPS traffic.
        return false;
    }

    @Override
    public WebServiceProjectCompiler getWebServiceProjectCompiler()
    {
        assert (this.project != null);

        // Each call returns a new compiler bound to the current project.
        return new WebServiceProjectCompilerImpl( this.project );
    }

    @Override
    public WebServiceEarProjectCompiler getWebServiceEarProjectCompiler( final IProject earProject )
    {
        assert (earProject != null);

        return new WebServiceEarProjectCompilerImpl( earProject );
    }

    @Override
    public String getServiceUri( final ICompilationUnit compilationUnit ) throws WebServicesException, InvalidWebServiceException
    {
        assert (compilationUnit != null);

        // Can return null when the unit is not a valid web service, because the factory logs that
        // case and returns null.
        return WebServiceCompilerFactory.getFirstServiceURI( compilationUnit );
    }

    
    /**
     * Returns the local part of the service QName, for example "Hello" from a QName whose local
     * part is "Hello". Both failure kinds are logged as fatal and yield null.
     */
    @Override
    public String getWSServiceName( ICompilationUnit compilationUnit )
    {
        try
        {
            Jws jws = new JwsFactory( compilationUnit ).createJws();
            return jws.getServiceQName().getLocalPart();
        }
        catch( WebServicesException wse )
        {
            LoggingService.logFatal(WebServicesCorePlugin.getDefault(), wse);
        }
        catch( InvalidWebServiceException wse )
        {
            LoggingService.logFatal(WebServicesCorePlugin.getDefault(), wse);
        }
        
        return null;
    }

    public WebServiceCompiler getWebServiceCompiler( final ICompilationUnit compilationUnit ) throws WebServicesException
    {
        // Returns null when the unit is not a valid web service.
        return WebServiceCompilerFactory.forWsdlOnly( compilationUnit );
    }

	@Override
	public IPolicyQuery getPolicyQuery(IRuntime rt)
	{
		try
		{	
			// The class is looked up by name at run time and is not referenced directly, so a
			// missing class shows up as ClassNotFoundException.
			Class<?> clz = Class.forName("oracle.jdeveloper.webservices.policy.PolicyQuery");
			// newInstance needs an accessible no-argument constructor; otherwise it throws one of
			// the two exceptions caught below.
			Object ret = clz.newInstance();
			// An object that does not implement IPolicyQuery gives null without any logging.
			if(!(ret instanceof IPolicyQuery))
				return null;
			IPolicyQuery pq = (IPolicyQuery)ret;
			pq.setRuntime(rt);
			return pq ;
		} 
		catch (ClassNotFoundException e) 
		{
			// Prints the class loader that failed the lookup before printing the stack trace.
			System.err.println(getClass().getClassLoader().toString());
			e.printStackTrace();
		}
		catch(InstantiationException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		// Every failure path ends here, so callers must handle a null policy query.
		return null ;
	}
}
