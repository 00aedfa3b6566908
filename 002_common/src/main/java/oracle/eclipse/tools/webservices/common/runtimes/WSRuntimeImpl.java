/*
 * Serves as a web services runtime bound to a WebServiceProject. It hands out project, EAR and
 * per-unit compilers built by other factories, derives a service's name from a declaration built
 * from a compilation unit, and loads a policy query by reflection. It also holds one class-loader
 * factory shared with JwsBuildContextImpl, which caches JarClassLoaders by classpath through weak
 * references so identical classpaths reuse a loader while it stays reachable. The no-argument
 * constructor leaves the project null, so setProject must run before getWebServiceProjectCompiler.
 */
package oracle.eclipse.tools.webservices.common.runtimes;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.common.util.classloader.JarClassLoader;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.common.compiler.JwsFactory;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceCompilerFactory;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceCompilerImpl;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceEarProjectCompilerImpl;
import oracle.eclipse.tools.webservices.common.compiler.WebServiceProjectCompilerImpl;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;
import oracle.eclipse.tools.webservices.compiler.WebServiceCompiler;
import oracle.eclipse.tools.webservices.compiler.WebServiceEarProjectCompiler;
import oracle.eclipse.tools.webservices.compiler.WebServiceProjectCompiler;
import oracle.eclipse.tools.webservices.policy.IPolicyQuery;
import oracle.eclipse.tools.webservices.runtimes.WSRuntime;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.wst.server.core.IRuntime;

import weblogic.wsee.tools.jws.context.JwsBuildContextImpl;
import weblogic.wsee.tools.jws.decl.WebServiceDecl;

@SuppressWarnings("unchecked")
public class WSRuntimeImpl extends WSRuntime {

  /**
   * One instance shared by every WSRuntimeImpl, so the loader cache spans all runtimes.
   */
  private static final ClassLoaderFactoryImpl factory = new ClassLoaderFactoryImpl();

  /**
   * Null after the no-argument constructor until setProject is called.
   */
  private WebServiceProject project;

  public WSRuntimeImpl() {
    super();
    
  }

  public WSRuntimeImpl(IProject project) {
    
    this(new WebServiceProject(project));
  }
  
  public WSRuntimeImpl(WebServiceProject project) {        
    this.setProject(project);
  }

  @Override
  public WSRuntime setProject(WebServiceProject project) {
    assert project != null;
    this.project = project;
    // Returns this so calls can be chained, as in new WSRuntimeImpl().setProject(p).
    return this;
  }
  
  public boolean requiresHttpsTraffic() {
    return false;
  }

  public WebServiceProjectCompiler getWebServiceProjectCompiler() {
    assert project != null;
    return new WebServiceProjectCompilerImpl(project);
  }

  public WebServiceEarProjectCompiler getWebServiceEarProjectCompiler(IProject earProject) {
    assert earProject != null;
    return new WebServiceEarProjectCompilerImpl(earProject);
  }

  public String getServiceUri(ICompilationUnit compilationUnit) throws WebServicesException , InvalidWebServiceException {
    assert compilationUnit != null;
    
   
      return WebServiceCompilerFactory.getFirstServiceURI(compilationUnit);

  }

  /**
   * Returns the local part of the service QName, or logs and returns null when the unit is not a
   * valid web service or building the declaration fails.
   */
  public String getWSServiceName(ICompilationUnit compilationUnit) {

    try {
      return createWebServiceDecl(compilationUnit).getServiceQName().getLocalPart();
    } catch (WebServicesException wse) {
      LoggingService.logFatal(WebServicesCorePlugin.getDefault(), wse);
    } catch (InvalidWebServiceException wse) {
        LoggingService.logFatal(WebServicesCorePlugin.getDefault(), wse);
    }
    return null;
  }

  private WebServiceDecl createWebServiceDecl(ICompilationUnit compilationUnit) 
          throws InvalidWebServiceException, WebServicesException {

    WebServiceCompiler compiler = WebServiceCompilerFactory.forWsdlOnly(compilationUnit);
    if (compiler == null) // forWsdlOnly answers null for a unit that is no web service
      throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception(compilationUnit.getElementName());
    // The cast expects the factory to return a WebServiceCompilerImpl; the declaration is built
    // from a Jws created fresh from the unit.
    return ((WebServiceCompilerImpl) compiler)
        .createWebServiceDecl(new JwsFactory(compilationUnit).createJws());
  }
  
  /**
   * Hands back whatever forWsdlOnly returns with no null check, so callers must handle a null
   * compiler.
   */
  public WebServiceCompiler getWebServiceCompiler(ICompilationUnit compilationUnit) throws WebServicesException {
    return WebServiceCompilerFactory.forWsdlOnly(compilationUnit);
  }


  /**
   * access to factory for use in assigning to JwsBuildContextImpl instances.
   * 
   * @return instance of ClassLoaderFactory.
   */
  public static ClassLoaderFactoryImpl getClassLoaderFactoryImplInstance() {

    return factory;
  }


  /*
   * Class that provides a way to obtain an instance of ClassLoader.  If an existing
   * instance exists using the same classpath, that instance is returned.  Otherwise,
   * a new one is created.
   */
  private static final class ClassLoaderFactoryImpl implements JwsBuildContextImpl.ClassLoaderFactory {
    
    /**
     * Receives each WeakReference once its loader has been garbage collected; close drains it.
     */
    private ReferenceQueue<JarClassLoader> _queue = new ReferenceQueue<JarClassLoader>();

    /**
     * Keys compare by List.equals, so classpaths match only with equal File paths in the same
     * order: a.jar,b.jar and b.jar,a.jar get separate loaders.
     */
    private final Map<List<File>, WeakReference<JarClassLoader>> _loaders =
                                         new HashMap<List<File>, WeakReference<JarClassLoader>>();    

    public ClassLoader newInstance(String[] classpath) {
            
      // Each string becomes a File without normalizing, so lib/a.jar and ./lib/a.jar count as
      // different keys.
      List<File> files = new ArrayList<File>(classpath.length);
      for (String path : classpath) {
        files.add(new File(path));
      }

      // The parent is the loader that defined JwsBuildContextImpl.
      return 
         createClassLoader(files, JwsBuildContextImpl.class.getClassLoader());
    }
    
    /*
     * Creates JarClassLoaders from a List<File> of files and a ClassLoader acting
     * as the parent class loader.
     * 
     * If an existing ClassLoader instance exists using the same list of files
     * then that instance is returned.  If not, a new instance is created and
     * added to the map.
     */
    public ClassLoader createClassLoader(List<File> files, ClassLoader parent) {

      JarClassLoader loader = null;
      Reference<JarClassLoader> ref = _loaders.get(files);
      if (ref != null) {
        loader = ref.get();
      }
      // A missing entry or a cleared reference both lead to a new loader that replaces the map
      // entry.
      if (loader == null) {
        loader = new JarClassLoader(files, parent);
        _loaders.put(files, new WeakReference<JarClassLoader>(loader, _queue));
      }

      return loader;
      
    }
    
    /*
     * Closes JarClassLoaders and removes them from the buffer.     
     */
    public synchronized void close() {

      Reference<? extends JarClassLoader> ref;
      JarClassLoader jcl;
      // References arrive here already cleared by the collector, so get() normally yields null and
      // the loop mainly empties the queue.
      while ((ref = _queue.poll()) != null) {
        jcl = ref.get();
        if (jcl != null) {
          jcl.close();
        }
      }

      // Every entry is removed and live loaders are closed first, so afterwards the cache is empty
      // and later calls build new loaders.
      for (Iterator<WeakReference<JarClassLoader>> iter = _loaders.values().iterator();iter.hasNext();) {
        WeakReference<JarClassLoader> value = iter.next();
        jcl = value != null ? value.get() : null;
        if (jcl == null) {
          iter.remove();
        } else {
          jcl.close();
          iter.remove();
        }
      }
    }
  }

  @Override
  public IPolicyQuery getPolicyQuery(IRuntime rt) {
    
    try {
      // Looked up by name at run time; the method returns null when the class is absent, cannot be
      // instantiated or is not an IPolicyQuery.
      Class clz = Class.forName("oracle.jdeveloper.webservices.policy.PolicyQuery");
      Object ret = clz.newInstance();
      if (!(ret instanceof IPolicyQuery)) {
        return null;
      }
      IPolicyQuery pq = (IPolicyQuery) ret;
      // The runtime is handed to the query before it is returned.
      pq.setRuntime(rt);
      return pq;
    } catch (ClassNotFoundException e) {
      // Prints which class loader failed the lookup before the stack trace.
      System.err.println(this.getClass().getClassLoader().toString());
      e.printStackTrace();
      return null;
    } catch (InstantiationException e) {
      e.printStackTrace();
      return null;
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return null;
    }
  }
  


}
