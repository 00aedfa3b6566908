/*
 * Looks up web service policies for the tools. Policy-manager policies come from a local file
 * store or a remote WebLogic server through query and policy services that are created when first
 * needed. WebLogic runtime policies are read from entries of the runtime's weblogic.jar. The
 * setters fix the query type, store path, runtime and remote server, and they must run before the
 * first lookup, because each service is built once from the state present at that moment. Query
 * results are grouped by policy type in one cache, jar scans are cached per jar path, and seeding
 * helpers have an upgrade manager copy seed policies into a store or record it as seeded.
 */
package oracle.jdeveloper.webservices.policy;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.security.auth.Subject;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.policy.IOWSMWsPolicy;
import oracle.eclipse.tools.webservices.policy.IPolicyQuery;
import oracle.eclipse.tools.webservices.policy.IWlsWsPolicy;
import oracle.eclipse.tools.webservices.policy.PolicyType;
import oracle.eclipse.tools.webservices.policy.QueryType;
import oracle.eclipse.tools.webservices.policy.WlsWsPolicy;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.model.IProperty;
import oracle.wsm.policy.model.impl.PolicySubject;
import oracle.wsm.policy.util.IPolicyRegistry;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policymanager.BeanFactory;
import oracle.wsm.policymanager.IPolicyService;
import oracle.wsm.policymanager.IQueryService;
import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.PolicyManagerFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

/**
 * Serves OWSM policies ({@link IOWSMWsPolicy}) from a local policy store
 * or a remote WebLogic server, and WebLogic policies from weblogic.jar.
 */
public class PolicyQuery implements IPolicyQuery
{ 
  
  /**
   * Substrings matched against jar entry names; CharSequence is the type String.contains takes. An
   * entry whose name holds either reliability text, or the MTOM file name, is left out of the
   * JAX-WS list.
   */
  private static final CharSequence RELIABILITY_TEXT = "Reliability";

  private static final CharSequence RELIABLE_MESSAGING_TEXT = "ReliableMessaging";

  private static final CharSequence MTOM_TEXT = "Mtom.xml";

  
  /**
   * Path to the seed policy jar, relative to the runtime location: it starts with a separator and
   * steps up one folder. For a runtime at /wls/server on a system whose separator is '/',
   * seedOwsmFileStoreRepository builds
   * /wls/server/../oracle_common/modules/oracle.wsm.common_12.1.2/wsm-seed-policies.jar.
   */
  public static final String OWSM_POLICY_JAR_LOCATION = File.separator + ".." +
    File.separator + "oracle_common" + File.separator + "modules" +
    File.separator + "oracle.wsm.common_12.1.2" + File.separator +
    "wsm-seed-policies.jar";

  /**
   * Built on first use by getQueryService and then reused; it stays null while creation keeps
   * failing, so each later call tries again.
   */
  private IQueryService _queryService = null;

  /**
   * Built on first use by getPolicyService, with the same retry behaviour after a failed creation.
   */
  private IPolicyService _policyService = null;

  /**
   * Folder of a local file store; when set, it replaces the runtime location as the store home for
   * services built after it is set.
   */
  private String storePath;
  
  /**
   * Shared by all instances; orders query results by the collation of each policy's toString.
   */
  private static final PolicyComparator s_policyComparator =
    new PolicyComparator();
  
  /**
   * Policy-manager policies grouped by the type name each policy reports; filled all at once by
   * getOWSMPoliciesForType and cleared before each refill.
   */
  private Map<String, List<IOWSMWsPolicy>> _queryCache = new HashMap<> ();
  
  /**
   * Parsed weblogic.jar policy lists keyed by the jar's full path, so runtimes at different
   * locations keep separate entries.
   */
  private Map<String, WlsPolicyModel> _wlsQueryCache = new HashMap<> ();
  
  /**
   * Chooses server or client attach points in queries and the subject kind in validation; both
   * constructors overwrite this initial value.
   */
  private QueryType _type = QueryType.SERVER;

  /**
   * Must be set before loadWlsPolicies or seedOwsmFileStoreRepository is called, because both read
   * its location without a null check.
   */
  private IRuntime runtime;

  /**
   * Non-null only after setRemoteWeblogicServer; its connection details replace the store
   * properties when a service is built.
   */
  private WeblogicServer weblogic = null;

  /**
   * Selects local or remote mode for the query service only; the policy service picks its mode
   * from whether weblogic is set.
   */
  private boolean isLocal = true;

  /**
   * Creates the query service once and caches it, so the store path, remote mode and server must
   * be set before the first call. Returns null if creation failed, after the failure is logged.
   */
  private IQueryService getQueryService ()
  {
    if (_queryService == null)
    {
      PolicyManagerFactory.PM_MODE_ENUM mode =
        isLocal ? PolicyManagerFactory.PM_MODE_ENUM.local
               : PolicyManagerFactory.PM_MODE_ENUM.remote;
      Map<String, String> values = getPolicyStoreProperties();
      // A non-null storePath overrides the runtime location supplied by getPolicyStoreProperties.
      if (storePath != null)
          values.put("mds.module.home", storePath);
      // The key was just set to storePath, so this branch runs whenever mode is local and
      // storePath is non-null. The store is then seeded, which does nothing when it is already
      // seeded or no upgrade manager is available.
      if (mode.equals(PolicyManagerFactory.PM_MODE_ENUM.local) &&
          storePath != null && storePath.equals(values.get("mds.module.home"))) {
          checkAndSeedOwsmFileStoreRepository(storePath);
      }
      else if (weblogic != null) {
          // In the remote case the whole map is replaced with the JNDI connection details, so any
          // mds.module.home entry is dropped.
          values = getAppServerConnectionDetails(weblogic);
      }
      
      try {
        _queryService = PolicyManagerFactory.createQueryService(mode, values);
      } catch (PolicyManagerException e) {
        LoggingService.logException(WebServicesCorePlugin.getDefault(), e);
      }
    }
    return _queryService;
  }

  /**
   * Creates the policy service the same way as getQueryService, except that the mode is remote
   * only when a WebLogic server is set, whatever setRemote did. A creation failure of any
   * exception type is logged and null is returned; the callers below then end in their catch
   * blocks and return their empty result.
   */
  private IPolicyService getPolicyService ()
  {
    if (_policyService == null)
    {
      Map<String, String> values = getPolicyStoreProperties();
      PolicyManagerFactory.PM_MODE_ENUM mode =
        weblogic ==null ? PolicyManagerFactory.PM_MODE_ENUM.local
               : PolicyManagerFactory.PM_MODE_ENUM.remote;
      if (storePath != null)
        values.put("mds.module.home", storePath);
      if (mode.equals(PolicyManagerFactory.PM_MODE_ENUM.local) && storePath != null &&
          storePath.equals(values.get("mds.module.home"))) {
          checkAndSeedOwsmFileStoreRepository(storePath);
      }
      else if (weblogic != null) {
          values = getAppServerConnectionDetails(weblogic);
      }
      try {
      _policyService = PolicyManagerFactory.createPolicyService(mode, values);
        }
      catch (Exception e) {
        LoggingService.logException(WebServicesCorePlugin.getDefault(), e);
      }
    }
    return _policyService;
  }
  
  
  /**
   * Get the compatible list of client policies given the service and port qualified name
   * @param wsdlUrl - location of the wsdl
   * @param svcQname - qualified name of the service (namespace + localname)
   * @param portName - (localname) of the port
   * @param type - policy type passed to the policy service
   * @return
   */
  public List<IOWSMWsPolicy> getCompatibleClientPoliciesFor(
      String wsdlUrl, QName svcQname, String portName, String type)
  {
    // Each returned policy is wrapped under its policy name. An empty list comes back when the
    // service returns nothing or any exception is raised, and that exception is only printed.
    List<IOWSMWsPolicy> policyList = new ArrayList<IOWSMWsPolicy> ();
    try {
      IPolicyService service = getPolicyService();
      List<IPolicy> compatList = service.getCompatibleClientPolicies(wsdlUrl, svcQname, portName, type);
      if (compatList != null && !compatList.isEmpty()) {
        for (IPolicy pol : compatList) {
          policyList.add(new Policy(pol.getPolicyName(), pol));
        }
      }
    }
    catch (Exception e) {
      Assert.printStackTrace(e);
    }
    return policyList;
  }
  
  /**
   * Get the compatible client policies per policy type. 
   * The policy type says whether the policy applies to security, mtom and so on..
   * @param wsdlUrl - location of the wsdl
   * @param svcQname - qualified name of the service (namespace + localname)
   * @param portName - (localname) of the port
   * @return
   */

  public Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies(
      String wsdlUrl, QName svcQname, String portName)
  {
    Map<String, List<IOWSMWsPolicy>> typePolicyMap = new HashMap<String,
        List<IOWSMWsPolicy>> ();
    try {
      IPolicyService service = getPolicyService();
      // Each type key from the service gets an entry. A key whose list is null or empty still maps
      // to an empty list, so a type with no policies stays distinct from a type that is absent.
      Map<String, List<IPolicy>> compatMap =
        service.getCompatibleClientPolicies(wsdlUrl, svcQname, portName);
      Set<String> keySet = compatMap.keySet();
      for (String type : keySet) {
        List<IPolicy> pols = compatMap.get(type);
        List<IOWSMWsPolicy> ourPols = new ArrayList<IOWSMWsPolicy>();
        if (pols != null && !pols.isEmpty()) {
          for (IPolicy pol : pols) {
            ourPols.add(new Policy(pol.getPolicyName(), pol));
          }
        }
        typePolicyMap.put(type, ourPols);
      }
    }
    catch (Exception e) {
      Assert.printStackTrace(e);
    }

    return typePolicyMap;
  }
  
  /**
   * Get the compatible client policies per policy type. 
   * The policy type says whether the policy applies to security, mtom and so on..
   * @param wsdl - a wsdl object
   * @param svcQname - qualified name of the service (namespace + localname)
   * @param portName - (localname) of the port
   * @return
   */
  @SuppressWarnings("unchecked")
  public Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies(
      Definition wsdl, QName svcQname, String portName)
  {
    Map<String, List<IOWSMWsPolicy>> typePolicyMap = new HashMap<String,
    List<IOWSMWsPolicy>> ();
    try {
      IPolicyService service = getPolicyService();
      // Same conversion as the URL overload, but the service reads an already parsed WSDL
      // Definition.
      Map<String, List<IPolicy>> compatMap =
        service.getCompatibleClientPolicies(wsdl, svcQname, portName);
      Set<String> keySet = compatMap.keySet();
      for (String type : keySet) {
        List<IPolicy> pols = compatMap.get(type);
        List<IOWSMWsPolicy> ourPols = new ArrayList<IOWSMWsPolicy>();
        if (pols != null && !pols.isEmpty()) {
          for (IPolicy pol : pols) {
            ourPols.add(new Policy(pol.getPolicyName(), pol));
          }
        }
        typePolicyMap.put(type, ourPols);
      }
    }
    catch (Exception e) {
      Assert.printStackTrace(e);
    }
    return typePolicyMap;
  }


  /**
   * Get weblogic policies from weblogic.jar (weblogic/wsee/policy/runtime)
   * and from the policy files in the project's WEB-INF/policies folder.
   * @return
   * @throws MalformedURLException 
   */
  public List<IWlsWsPolicy> getWlsPolicies(IProject project) throws MalformedURLException
  {
    // The jar list is always the JAX-WS filtered one from loadWlsPolicies(true).
    boolean isJaxWs = true;
    final List<IWlsWsPolicy> pols = loadWlsPolicies(isJaxWs);
    if (project != null)
    {
      // Project policies are looked up only under WebContent/WEB-INF/policies; when that folder is
      // missing, only the jar policies are returned.
      IFolder folder = project.getFolder(new Path("/WebContent/WEB-INF/policies"));
      if (folder.exists())
      {
        try
        {
          // accept visits the folder and every nested resource, since the visitor always returns
          // true. Each file at any depth is added with no check for names already in the list.
          folder.accept(new IResourceVisitor()
          {
            public boolean visit(IResource resource) throws CoreException
            {
              if (resource instanceof IFile)
              {
                IFile file = (IFile) resource;
                // Policy URLs start with 'policy:'.
                String url = "policy:" + file.getName();
                // Project files get the same "Both" value and false flag as jar entries.
                WlsWsPolicy p = new WlsWsPolicy(url, "Both", false);
                pols.add(p);
              }
              return true;
            }
          });
        }
        catch (Exception e)
        {
          // If things go wrong the failure is logged and the policies found so far are kept.
          LoggingService.logException(WebServicesCorePlugin.getDefault(), e);
        }
      }
    }
    return pols;
  }

  public List<IWlsWsPolicy> loadWlsPolicies(boolean forJaxWs) throws MalformedURLException
  {
    // The jar path is built with '/' separators from the portable location; a runtime at /wls
    // gives /wls/server/lib/weblogic.jar.
    String runtimeLoc = runtime.getLocation().toPortableString();
    String weblogicJarLocation = runtimeLoc + "/server/lib/weblogic.jar";
    WlsPolicyModel model = _wlsQueryCache.get(weblogicJarLocation);
    // A cached model for this jar path is returned without rescanning the jar.
    if (model != null) {
      return model.getPolicies();
    }
    model = new WlsPolicyModel();
    // A missing jar yields an empty list and nothing is cached, so the next call checks the disk
    // again.
    File jar = new File(weblogicJarLocation);
    if (jar.exists())
    {
      JarFile jarFile = null;
      try {
        jarFile = new JarFile(weblogicJarLocation);
        Enumeration e = jarFile.entries();
        while (e.hasMoreElements())
        {
          JarEntry jarEntry = (JarEntry) e.nextElement();
          String name = jarEntry.getName();
          // Only XML entries under the runtime policy folder are considered. The URL keeps just
          // the part after the last '/', so weblogic/wsee/policy/runtime/Foo.xml becomes
          // policy:Foo.xml.
          if (name.startsWith("weblogic/wsee/policy/runtime/") &&
              name.endsWith(".xml"))
          {
            // For JAX-WS only WSSP 2007 policies without reliability
            // or MTOM are offered.
            if (forJaxWs)
            {
              if (name.contains(RELIABLE_MESSAGING_TEXT) ||
                  name.contains(RELIABILITY_TEXT))
              {
                continue;
              }
              if (name.contains(MTOM_TEXT))
              {
                continue;
              }
              // Entries that passed the reliability and MTOM checks are still dropped unless their
              // name contains WSSP_2007.
              if (!name.contains(WSSP_2007))
                continue;
            }
            // Policy URLs start with 'policy:'.
            model.addPolicy("policy:" + 
              name.substring(name.lastIndexOf("/") + 1), "Both", false);
          }
        }
        // The model is cached only after the whole jar was read without an IOException. After a
        // read failure the policies gathered so far are returned but not cached.
        _wlsQueryCache.put(weblogicJarLocation, model);
      }
      catch (IOException ioe) {
        Assert.printStackTrace(ioe);
      }
      finally {
        // Once opened, the jar is closed on every path; a failure to close is only printed.
        if (jarFile != null) {
          try {
            jarFile.close();
          }
          catch (IOException ioe) {
            Assert.printStackTrace(ioe);
          }
        }
      }
    }
    return model.getPolicies();
  }

  /**
   * Rejects a null, missing or read-only folder with a plain Exception before seeding, then seeds
   * at the absolute path. The boolean from seeding is discarded, so an already seeded store passes
   * without notice.
   */
  public void seedOwsmPoliciesAtFileStore(File storeLocation) throws Exception
  {
    if (storeLocation == null) {
      throw new Exception("Invalid (null) policy store location.");
    }
    if (!storeLocation.exists() ) {
      throw new Exception("Policy store location does not exist.");
    }
    else if (!storeLocation.canWrite()) {
      throw new Exception("Policy store location is protected. Unbale to configure policies in that location.");
    }
    
    seedOwsmFileStoreRepository(storeLocation.getAbsolutePath());
  }

  /**
   * Builds a query service from caller-supplied properties and discards it, so the only effect the
   * caller sees is whether creation throws PolicyManagerException.
   */
  public static void queryOwsmPoliciesWithDetails (Map<String, String> values,
                                                   boolean isLocal) throws PolicyManagerException
  {
    PolicyManagerFactory.PM_MODE_ENUM mode =
      isLocal ? PolicyManagerFactory.PM_MODE_ENUM.local
              : PolicyManagerFactory.PM_MODE_ENUM.remote;
    PolicyManagerFactory.createQueryService(mode, values);
  }

  


  /**
   * Asks the query service for every policy attached to the query type's own attach points plus
   * the HTTP and SOAP-over-HTTP bindings for that side; for SERVER the extra entries are
   * binding.server.http and binding.server.soap.http. Results are wrapped under their policy names
   * and sorted by collation. A missing service or a PolicyManagerException yields an immutable
   * empty list.
   */
  private List<Policy> queryFromConnections (String defLoc, boolean isLocal)
  {
    try {
      IQueryService query = getQueryService ();
      if (query == null) // the failure to create it is logged
        return Collections.emptyList();
      List<Policy> list = new ArrayList<Policy> ();
      List<String> attachToList = new ArrayList<String> ();
      attachToList.addAll(_type.getAttachTo());
      attachToList.add(_type == QueryType.SERVER ? "binding.server.http" : "binding.client.http");
      attachToList.add (_type == QueryType.SERVER ? "binding.server.soap.http" : "binding.client.soap.http");
      
      List<IPolicy> policies = query.getPoliciesByAttachTo(null, attachToList );
      for (IPolicy policy : policies)
        list.add (new Policy(policy.getPolicyName(), policy));
      
      Collections.sort (list, s_policyComparator);
      return list;

    } catch (PolicyManagerException ex) {
      Assert.printStackTrace(ex);
    }
    return Collections.emptyList();
  }
  
  /**
   * Delegates straight to seedOwsmFileStoreRepository, which does the check for an existing seed.
   */
  @SuppressWarnings("restriction")
  public boolean checkAndSeedOwsmFileStoreRepository(String storePath) {

    return seedOwsmFileStoreRepository(storePath);
  }

  /**
   * Returns true only when this call seeded the store. A null or blank path, no upgrade manager,
   * an already seeded store or a caught exception all give false, so false does not tell "already
   * seeded" apart from failure.
   */
  public boolean seedOwsmFileStoreRepository(String storePath)
  {
    if(storePath==null || storePath.trim().length()==0) return false;
    try {
      Map<String, String> beanInfo = new HashMap<String, String> ();
      // The store is addressed as a directory URL. The seed jar path is taken from the runtime
      // location, so the runtime must be set before this call.
      beanInfo.put ("pm.url", URLFactory.newDirURL(storePath).toExternalForm());
      String runtimeLoc = runtime.getLocation().toPortableString();
      String jarP = runtimeLoc+OWSM_POLICY_JAR_LOCATION;
      beanInfo.put ("oracle.wsm.seedpoliciesjar.location",
                     jarP);
      // The upgrade manager is requested with a null Subject here, while the static helpers below
      // pass an empty Subject.
      Subject subject = null;

      IUpgradeManager upgradeMgr =
        (IUpgradeManager) BeanFactory.getBean (IUpgradeManager.class,
                                               beanInfo,
                                               subject);
      if (upgradeMgr == null || upgradeMgr.isSeeded ())
        return false;
      upgradeMgr.seedWSMPolicyRepository ();
      return true;
    }
    catch (URISyntaxException ex) {
      Assert.printStackTrace(ex);
    }
    catch (IOException ex) {
      Assert.printStackTrace(ex);
    }
    catch (PolicyManagerException ex) {
      Assert.printStackTrace(ex);
    }
    return false;
  }
        
    /**
     * Reports whether the store at the path is already seeded; blank input, no upgrade manager or
     * a caught exception give false. It reads no instance state.
     */
    public static boolean isOwsmFileStoreRepositorySeeded(String storePath) {
      if(storePath==null || storePath.trim().length()==0) return false;
        try {
          
            Map<String, String> beanInfo = new HashMap<String, String> ();
            beanInfo.put ("pm.url", URLFactory.newDirURL(storePath).toExternalForm());

            Subject subject = new Subject();
            
            IUpgradeManager upgradeMgr =
              (IUpgradeManager) BeanFactory.getBean (IUpgradeManager.class,
                                                     beanInfo,
                                                     subject);
            
            if (upgradeMgr == null)
                return false;
            return upgradeMgr.isSeeded();
        } catch (IOException ex) {
          Assert.printStackTrace(ex);
        } catch (PolicyManagerException ex) {
          Assert.printStackTrace(ex);
        }
        return false;
    }
    
    /**
     * Records the store as seeded for 12.1.2 without calling seedWSMPolicyRepository, whatever the
     * store's current state, and returns the manager's answer.
     */
    public static boolean markOwsmFileStoreRepositoryAsSeeded(String storePath) {
      if(storePath==null || storePath.trim().length()==0) return false;
        try {
          
            Map<String, String> beanInfo = new HashMap<String, String> ();
            beanInfo.put ("pm.url", URLFactory.newDirURL(storePath).toExternalForm());

            Subject subject = new Subject();
            
            IUpgradeManager upgradeMgr =
              (IUpgradeManager) BeanFactory.getBean (IUpgradeManager.class,
                                                     beanInfo,
                                                     subject);
            if (upgradeMgr == null)
                return false;
            return upgradeMgr.markAsSeeded("12.1.2");
        } catch (IOException ex) {
          Assert.printStackTrace(ex);
        } catch (PolicyManagerException ex) {
          Assert.printStackTrace(ex);
        }
        return false;
    }
  
    /**
     * Works like markOwsmFileStoreRepositoryAsSeeded, but returns false without marking when the
     * store already reports being seeded.
     */
    public static boolean checkAndMarkOwsmFileStoreRepositoryAsSeeded(String storePath) {
      if(storePath==null || storePath.trim().length()==0) return false;
        try {
          
            Map<String, String> beanInfo = new HashMap<String, String> ();
            beanInfo.put ("pm.url", URLFactory.newDirURL(storePath).toExternalForm());

            Subject subject = new Subject();
            
            IUpgradeManager upgradeMgr =
              (IUpgradeManager) BeanFactory.getBean (IUpgradeManager.class,
                                                     beanInfo,
                                                     subject);
            
            if (upgradeMgr == null || upgradeMgr.isSeeded())
                return false;
            return upgradeMgr.markAsSeeded("12.1.2");
        } catch (IOException ex) {
          Assert.printStackTrace(ex);
        } catch (PolicyManagerException ex) {
          Assert.printStackTrace(ex);
        }
        return false;
    }

  /**
   * Builds the base property map for both services: connection details for a remote server,
   * otherwise mds.module.home set to the runtime location, otherwise an empty map. Each call
   * returns a fresh HashMap, so callers may add entries to it.
   */
  public Map<String, String> getPolicyStoreProperties ()
  {
    Map<String, String> values = new HashMap<String, String>();
    if (weblogic !=null && weblogic.isRemote())
    {
      values = getAppServerConnectionDetails(weblogic);
    }
    else if (runtime !=null)
    {
      values.put("mds.module.home", runtime.getLocation().toPortableString());
    }
    return values;
    }


  private Map<String, String> getAppServerConnectionDetails( WeblogicServer weblogic)
  {
    Map<String, String> propsTable = new HashMap<>();
    propsTable.put ("java.naming.factory.initial",
                    "weblogic.jndi.WLInitialContextFactory");

    int wlsPort = weblogic.getPort ();

    String protocol = weblogic.isUseSSLPort () ?
          "t3s" :
          "t3";

    String url =
      protocol + "://" + weblogic.getHostname() + ":" + wlsPort;

    propsTable.put ("java.naming.provider.url",
                    url);
    propsTable.put ("java.naming.security.principal",
                    weblogic.getUsername());
    propsTable.put ("java.naming.security.credentials",
                    weblogic.getPassword());
    return propsTable;
  }
  
  /**
   * Wraps every non-null registry entry, naming it by its policy name or, when that is null, by
   * its policy id. Map keys are ignored, and the order follows the registry map's iteration. A
   * null or empty registry gives an empty, modifiable list.
   */
  public static List<Policy> getPoliciesFrom (IPolicyRegistry reg)
  {
    List<Policy> policies = new ArrayList<Policy> ();
    if (reg == null || reg.getEntries().isEmpty ())
      return policies;
    Map<String, IPolicy> regPols = reg.getEntries();
    for (Map.Entry<String, IPolicy> entry : regPols.entrySet()) {
      IPolicy ipol = entry.getValue();
      if (ipol != null) {
        String polName =
        ipol.getPolicyName() == null ? ipol.getPolicyId() : ipol.getPolicyName();
        policies.add(new Policy(polName, ipol));
      }
    }
    return policies;
  }

  /**
   * Uses the same naming rule as the registry overload, over a list in its own order; unlike that
   * overload, it does not check list elements for null.
   */
  public static List<Policy> getPoliciesFrom (List<IPolicy> ipols)
  {
    List<Policy> policies = new ArrayList<Policy> ();
    if (ipols == null || ipols.isEmpty ())
      return policies;
    for (IPolicy ipol : ipols) {
      String polName =
      ipol.getPolicyName() == null ? ipol.getPolicyId() : ipol.getPolicyName();
      policies.add(new Policy(polName, ipol));
    }
    return policies;
  }

  /**
   * Exceptions passed here are printed to standard error and go no further; callers carry on with
   * their default result.
   */
  private static class Assert
  {
    public static void printStackTrace(Exception e)
    {
      e.printStackTrace();
    }    
  }

  /**
   * Raw comparator over Policy objects; any other element type throws ClassCastException.
   * Collator.getInstance uses the default locale, so the order can differ between locales.
   */
  private final static class PolicyComparator implements Comparator
  {
    private Comparator m_delegate;

    PolicyComparator()
    {
      m_delegate = Collator.getInstance();
    }

    public int compare(Object obj, Object that)
    {
      return m_delegate.compare(((Policy) obj).toString(),
                                ((Policy) that).toString());
    }    
  }
  
  /**
   * Returns whether the OWSM policies of a particular type {@link PolicyType}
   * are cached. 
   * @param ptype
   * @return whether policies of that type are cached
   */
  public boolean isOWSMPoliciesCachedFor(PolicyType ptype) {
    // True once the last full query produced at least one policy of this type. A type with no
    // policies never gets an entry, so it reports false even right after a query.
    String type = ptype.getName();
    return _queryCache.get(type) != null;
  }
  
  
  /**
   * Return OWSM policies for the given policy type
   * @param ptype
   * @return
   */
  public  List<IOWSMWsPolicy> getOWSMPoliciesForType(PolicyType ptype)
  {
    // A cache miss for the requested type runs one query for all types, clears the cache and
    // regroups every result by the type each policy reports. Example: results of types security,
    // security and mtom give security with two policies and mtom with one. Asking for addressing
    // then returns an empty list and reruns the query on every later request, because no entry is
    // ever stored for it.
    String type = ptype.getName();
    if (_queryCache.get(type) == null) {
      List<Policy> result = queryFromConnections(storePath, isLocal);
      // Clearing before regrouping stops lists from an earlier query from collecting duplicates.
      _queryCache.clear();
      for (Policy policy : result) {
        List<IOWSMWsPolicy> polsForType = _queryCache.get(policy.getType());
        if (polsForType == null) {
          List<IOWSMWsPolicy> polsToStore = new ArrayList<IOWSMWsPolicy>();
          polsToStore.add(policy);
          _queryCache.put(policy.getType(), polsToStore);
        }
        else
        {
          polsForType.add(policy);
        }
      }
    }
    // Returns the cached list itself, so changes made by the caller alter the cache. A type still
    // absent after the query gets an immutable empty list.
    List<IOWSMWsPolicy> returnList = _queryCache.get(type);
    return returnList != null ? returnList : Collections.<IOWSMWsPolicy>emptyList();
  }
  
  /**
   * Creates an instance with the client query type
   */
  public PolicyQuery() {
    // The no-argument form queries client-side attach points.
    this (QueryType.CLIENT);
  }
  
  /**
   * Creates an instance with the given type of the policy query.
   * @param type
   */
  public PolicyQuery(QueryType type) {
    _type = type;
  }
  
  /**
   * Set the mode as remote.. Different from the local storePath
   */
    public void setRemote() {
        // Only affects the query service's mode, and only if that service has not been created
        // yet.
        isLocal = false;
    }
 

  public void setQueryType (QueryType queryType)
  {
    // _queryCache is not cleared here, so groups already cached under the earlier type keep being
    // returned.
    _type = queryType;
  }
  
  /**
   * Set the store path
   * @param path
   */
  public void setStorePath (String path) {
    // Takes effect only for services not yet created; a service that already exists keeps its
    // earlier store.
    storePath = path;
  }

  @Override
  public void setRuntime (IRuntime wlsRt)
  {
    // Required before jar lookups and seeding; setRemoteWeblogicServer overwrites it with the
    // server's own runtime.
    runtime = wlsRt;
  }
  
  public void setRemoteWeblogicServer (WeblogicServer weblogic)
  {
    // weblogic must be non-null. The runtime is taken from the server, and remote mode is switched
    // on for the query service as well.
    runtime = weblogic.getServer().getRuntime();
    this.weblogic = weblogic;
    setRemote();
  }

  /**
   * Looks up each requested name among all queried policies, keeps a remote reference for the
   * first policy with that name, and drops names that match nothing. The references are validated
   * against one subject built for the query type, and each non-null error message goes into a set,
   * so repeated messages appear once. Example: for names A and B where only A exists, only A's
   * reference is validated.
   */
  public Collection<String> validatePoliciesFromName (List<String> owsmPolicies) {
    List<IPolicyReference> policyRefs = new ArrayList<IPolicyReference> ();
    Collection<String> errors = new HashSet<String>();
    List<Policy> result = queryFromConnections(storePath, isLocal);
    for (String remotePolicy : owsmPolicies) {
      for (Policy policy : result) {
        IPolicy remote = policy.getRemoteObject();
        if(remotePolicy.equals(remote.getPolicyName())) {
          IPolicyReference policyRef = remote.createRemotePolicyReference(false);
          if (policyRef != null)
            policyRefs.add(policyRef);
          break;
        }
      }
    }
    // Validation runs when at least one reference was built, or when no query service exists. In
    // that second case getQueryService tries again, and any exception raised along the way is
    // returned as its text among the errors. With a working service and no matched names the
    // result is empty.
    if (!policyRefs.isEmpty() || _queryService == null) {
      try {

        ResourcePattern rp = null;
        PolicySubject subject = null;
        // SERVER validates against a web service subject on the server binding; every other type,
        // including CLIENT, uses a client subject on the client binding.
        if (QueryType.SERVER.equals(_type)) {
          rp = new ResourcePattern(ResourcePattern.SubjectType.WS_SERVICE);
          subject =
              new PolicySubject(rp.getResourcePattern(),
                                PolicyConstants.ATTACHTO_ENUM.BINDING_SERVER.value());

        } else {
          rp = new ResourcePattern(ResourcePattern.SubjectType.WS_CLIENT);
          subject =
              new PolicySubject(rp.getResourcePattern(),
                                PolicyConstants.ATTACHTO_ENUM.BINDING_CLIENT.value());
        }

        Map<IPolicySubject, List<IPolicyReference>> polSubjectsToValidate =
            new HashMap<IPolicySubject, List<IPolicyReference>> ();
        polSubjectsToValidate.put(subject, policyRefs);

        IQueryService qServ = getQueryService();
        Map<IPolicySubject, List<IValidationError>> polErr =
          qServ.validatePolicySubjects(polSubjectsToValidate);
        List<IValidationError> valErrors = polErr.get(subject);
        for (IValidationError valError : valErrors) {
          if (valError.getErrorMessage() != null)
            errors.add(valError.getErrorMessage());
        }
      } catch (Exception e) {
        // Exceptions are not thrown to the caller; each one's text becomes one more error entry.
        errors.add(e.toString());
      }
    }
    return errors;
  }
  
  /**
   * Runs the local store demo; it needs a workspace with at least one server runtime.
   */
  public static void main (String[] args) throws PolicyManagerException
  {
    testLocalStore( );
  }

  /**
   * The steps must run in this order. The runtime is set before seeding because seeding reads its
   * location, and the store path is set before the first query because the query service is built
   * only once.
   */
  private static void testLocalStore ()
  {
    // 1. Create an instance of this PolicyQuery with QueryType.CLIENT or SERVER
    PolicyQuery query = new PolicyQuery(QueryType.SERVER);
    // ServerCore.getRuntimes() must return at least one runtime, or indexing the array fails.
    query.setRuntime(ServerCore.getRuntimes()[0]); // the workspace's runtime, as the host sets it
    String storePath = System.getProperty("policy.store", "C:\\bifrost\\workspace_demo\\WsPolicy\\oracle\\store\\gmds\\Oracle-WebLogic-Server-11gR1-(10.3.5)"); // -Dpolicy.store: a store folder on this machine
    boolean seedPolicyStore = true;
    File f = new File(storePath);
    if (seedPolicyStore) {
      if (!f.exists()) {
        // A missing store folder is created so the upgrade manager has a directory to seed.
        f.mkdirs();
      }
      query.seedOwsmFileStoreRepository(storePath);
    }
    // 2. Set the store path
    query.setStorePath(storePath);

    // 3. Query for security policies or any policy of type PolicyType
    List<IOWSMWsPolicy> sectPols =
      query.getOWSMPoliciesForType(PolicyType.SECURITY);
    // Only the first getOWSMPoliciesForType call queries the store here. Later types are served
    // from the grouped cache if the query returned policies of that type.
    print (sectPols);

    List<IOWSMWsPolicy> mgmtPols =
      query.getOWSMPoliciesForType(PolicyType.MANAGEMENT);
    print (mgmtPols);

    List<IOWSMWsPolicy> mtomPols =
      query.getOWSMPoliciesForType(PolicyType.MTOM);
    print (mtomPols);

    List<IOWSMWsPolicy> addrPols =
      query.getOWSMPoliciesForType(PolicyType.ADDRESSING);
    print (addrPols);

    List<IOWSMWsPolicy> reliPols =
      query.getOWSMPoliciesForType(PolicyType.RELIABILITY);
    print (reliPols);
  }
  
  /**
   * Prints each policy name to standard error.
   */
  private static void print(List<IOWSMWsPolicy> policies)
  {
    for (IOWSMWsPolicy p: policies) {
      System.err.println(p.getName());
    }
  }
  
  // Maps policy type names to their annotation class names.
  public static final Map<String, String> TYPE_ANNOTATION_MAP =
  Collections.unmodifiableMap(new HashMap<String, String>() {
      {
          // An instance-initializer block fills an anonymous HashMap subclass, which is then
          // wrapped read-only. The reliability annotation is filed under the key wsrm.
          put("addressing", "oracle.webservices.annotations.AddressingPolicy");
          put("management","oracle.webservices.annotations.ManagementPolicy");
          put("mtom", "oracle.webservices.annotations.MtomPolicy");
          put("wsrm", "oracle.webservices.annotations.ReliabilityPolicy");
          put("security", "oracle.webservices.annotations.SecurityPolicy");
          put("properties", "oracle.webservices.annotations.Properties");
          put("property", "oracle.webservices.annotations.Property");
      }
  });
  
  /**
   * Holds one property of a named policy, with its values read once in the constructor; the
   * getters return those stored values.
   */
  public static class ConfigOverrideProperty {
      private IProperty _remoteProp;
      
      private String _name;
      private String _displayName;
      private String _policyName;
      private String _description;
      private String _value;
      private String _type;
      private boolean _required;
      
      public ConfigOverrideProperty (IProperty prop, String polName) {
          _remoteProp = prop;
          _policyName = polName;
          // A null property leaves every field except the policy name null, and required false.
          if (_remoteProp != null) {
              _name = _remoteProp.getName();
              _description = _remoteProp.getDescription();
              _value = _remoteProp.getValue();
              _type = _remoteProp.getType();
              
              // Required only when the content type is exactly the required constant; the display
              // name repeats the name.
              _required = _remoteProp.getContentType() == IProperty.CONTENT_TYPE_ENUM.required;
              _displayName = _name;
          }
      }
      
      public String getPolicyName() {
          return _policyName;
      }
      
      public String getName () {
          return _name;
      }
      
      public String getDisplayName () {
          return _displayName;
      }
      
      public String getDescription () {
          return _description;
      }
      
      public String getValue () {
          return _value;
      }
      
      public String getType () {
          return _type;
      }
      
      
      public boolean isRequired () {
          return _required;
      }
  }

}
