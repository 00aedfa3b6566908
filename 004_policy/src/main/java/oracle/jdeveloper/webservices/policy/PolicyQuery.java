/*
 * Lists web-service policies from policy stores. OWSM policies come through an IQueryService or
 * IPolicyService that is created on first use, either against a local file store at storePath
 * (seeded first when needed) or against a remote WebLogic server reached through JNDI properties.
 * WebLogic policies are listed from the runtime's weblogic.jar and from a project's
 * WEB-INF/policies folder. Callers set the store path, runtime or remote server and the query type
 * before the first query, because each service is created once and then reused. OWSM results are
 * grouped by type in _queryCache and WebLogic results are kept per jar path in _wlsQueryCache, so
 * later setting changes do not refresh cached data.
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
import oracle.wsm.policymanager.PolicyManagerFactory.PM_MODE_ENUM;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IRuntime;

public class PolicyQuery implements IPolicyQuery {
    
    //Get the SPI
    private IQueryService _queryService = null;
    /**
     * Like _queryService above, this stays null until first use. A failed creation leaves it null,
     * so each later call tries to create it again and callers must be ready for null.
     */
    private IPolicyService _policyService = null;
    /**
     * Folder of a local OWSM file store. When set, the service getters pass it as mds.module.home
     * and try to seed it before building a service.
     */
    private String               storePath;       
    /**
     * Substrings of jar entry names that loadWlsPolicies drops when it lists policies for JAX-WS.
     */
    private static final CharSequence RELIABILITY_TEXT  = "Reliability"; 
    private static final CharSequence RELIABLE_MESSAGING_TEXT  = "ReliableMessaging"; 
    private static final CharSequence MTOM_TEXT  = "Mtom.xml"; 

    /**
     * This comparator is used for sorting polices.
     */
    private static final PolicyComparator s_policyComparator = new PolicyComparator();
    
    /**
     * The queryCache is used to remember the results of querying the policy store.
     */
    private Map<String, List<IOWSMWsPolicy> > _queryCache = new HashMap<String, List<IOWSMWsPolicy> >() ;

    /**
     * WebLogic policy models keyed by weblogic.jar path. A model is stored only after a full scan
     * of the jar, so later calls for the same runtime reuse it without opening the jar again.
     */
    private Map<String, WlsPolicyModel> _wlsQueryCache = new HashMap<String, WlsPolicyModel>();
    
    /*
     * The QueryType is used to indicate if we are querying for Client policies
     * or Server policies.
     */
    private QueryType _type = QueryType.SERVER;
    
    /**
     * Server runtime whose install location gives both the weblogic.jar path and the default
     * mds.module.home. loadWlsPolicies dereferences it, so it must be set before WebLogic policies
     * are listed.
     */
    private IRuntime runtime;
    
    /**
     * Set only by setRemoteWeblogicServer. A non-null value makes getPolicyService use remote mode
     * and lets both getters replace their properties with JNDI connection details.
     */
    private WeblogicServer weblogic = null;
    /**
     * Read only by getQueryService when it picks local or remote mode; getPolicyService decides
     * from weblogic instead.
     */
    private boolean          isLocal = true;
    /**
     * An unmodifiable map from policy type names to their annotation class names.
     */
    public static final Map<String, String>  TYPE_ANNOTATION_MAP;

    static {
        Map<String, String>  mp = new HashMap<String, String>();

        mp.put("addressing", "oracle.webservices.annotations.AddressingPolicy");
        mp.put("management", "oracle.webservices.annotations.ManagementPolicy");
        mp.put("mtom", "oracle.webservices.annotations.MtomPolicy");
        mp.put("wsrm", "oracle.webservices.annotations.ReliabilityPolicy");
        mp.put("security", "oracle.webservices.annotations.SecurityPolicy");
        mp.put("properties", "oracle.webservices.annotations.Properties");
        mp.put("property", "oracle.webservices.annotations.Property");
        TYPE_ANNOTATION_MAP = Collections.unmodifiableMap(mp);
    }
    
    /**
     * Holds one IProperty together with the name of the policy it belongs to. The property's
     * values are read once in the constructor. With a null property every field except the policy
     * name is null and required is false.
     */
    public static class ConfigOverrideProperty {
        private final IProperty _remoteProp;
        private final String _name;
        private final String _displayName;
        private final String _policyName;
        private final String _description;
        private final String _value;
        private final String _type;
        private final boolean _required;
         
        public ConfigOverrideProperty(IProperty prop, String polName) {
            _remoteProp = prop;
            _policyName = polName;
            if(_remoteProp != null) {
                _name = _remoteProp.getName();
                _description = _remoteProp.getDescription();
                _value = _remoteProp.getValue();
                _type = _remoteProp.getType();
                // Counts as required only when the content type is exactly the required constant;
                // every other content type counts as optional.
                _required = _remoteProp.getContentType() == IProperty.CONTENT_TYPE_ENUM.required;
                // The display name is the raw property name; no separate label is read.
                _displayName = _name;      
            } else {
                _name = null;
                _description = null;
                _value = null;
                _type = null;
                _required = false;
                _displayName = null;
            }
        }
        
        public String getPolicyName () {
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


    /**
     * Builds the query service on the first call. In local mode with storePath set, the store is
     * seeded and its path is used as mds.module.home. Otherwise, when a WebLogic server is set,
     * the whole property map is replaced by JNDI connection details. A creation failure is logged
     * and null is returned.
     */
    private IQueryService getQueryService () {
        if (_queryService == null) {
            // The isLocal flag, not the presence of a server, picks the mode here.
            PM_MODE_ENUM mode = isLocal ? PM_MODE_ENUM.local : PM_MODE_ENUM.remote;
            
            Map<String, String> values  = getPolicyStoreProperties();
            // An explicit store path overrides the runtime-based mds.module.home that
            // getPolicyStoreProperties may have put in the map.
            if (storePath != null)
                values.put("mds.module.home", storePath);
            
            if (mode.equals(PM_MODE_ENUM.local) && storePath != null && storePath.equals(values.get("mds.module.home")) == true)  {
                //Before the query service instance is instantiated the owsm file store repository location needs be checked.
                //The repository will be seeded in this case.
                checkAndSeedOwsmFileStoreRepository(storePath);
            }
            else if (weblogic != null) {
                //Obtain the policy-store connection details from the weblogic server.
                values = getAppServerConnectionDetails (weblogic);
            }
            
            try {
                // A PolicyManagerException leaves _queryService null, so the next call tries
                // again.
                _queryService = PolicyManagerFactory.createQueryService(mode, values);
            } catch (PolicyManagerException e) {
                LoggingService.logException(WebServicesCorePlugin.getDefault (),e);
            }
        }

        return _queryService;
    }

    /**
     * Works like getQueryService, but takes the mode from whether a WebLogic server is set rather
     * than from isLocal. It also catches and logs any exception, not only PolicyManagerException.
     */
    private IPolicyService getPolicyService () {
        if (_policyService == null) {
            Map<String, String> values  = getPolicyStoreProperties();
            PM_MODE_ENUM mode = weblogic == null ? PM_MODE_ENUM.local : PM_MODE_ENUM.remote;

            if (storePath != null)
                values.put("mds.module.home", storePath);
            
            if (mode.equals(PM_MODE_ENUM.local) && storePath != null && storePath.equals(values.get("mds.module.home")) == true)  {
                //Before the policy service instance is instantiated the owsm file store repository location needs be checked.
                //The repository will be seeded in this case.
                checkAndSeedOwsmFileStoreRepository(storePath);
            }
            else if (weblogic != null) {
                //Obtain the policy-store connection details from the weblogic server.
                values = getAppServerConnectionDetails (weblogic);
            }

            try {
                _policyService = PolicyManagerFactory.createPolicyService(mode, values);
            } catch (Exception e) {
                LoggingService.logException(WebServicesCorePlugin.getDefault (),e);
            }
        }
    
        return _policyService;
    
    }

    /**
     * Asks the policy service for client policies of one type that are compatible with one port of
     * a WSDL, and wraps each one in a Policy under its policy name. Any failure, including a null
     * service, is printed, and whatever was collected up to that point is returned, which may be
     * an empty list.
     */
    public List<IOWSMWsPolicy>  getCompatibleClientPoliciesFor (final String wsdlUrl, QName svcQname, String portName, String type) {
        List<IOWSMWsPolicy>      policyList = new ArrayList<IOWSMWsPolicy>();
        try {

            IPolicyService service = getPolicyService();
            List<IPolicy> compatList = service.getCompatibleClientPolicies(wsdlUrl, svcQname, portName, type);
            if(compatList != null && compatList.isEmpty() == false) {
                for(IPolicy pol : compatList) {
                    policyList.add(new Policy(pol.getPolicyName(), pol));
                }
            }
        } catch (Exception e) {
            Assert.printStackTrace(e);
        }
        return policyList;
    }

    /**
     * Same query without a type. The service returns policies keyed by type, and each key gets its
     * own wrapped list, which is empty when the service's list for that key is null or empty.
     */
    public Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies (final String wsdlUrl, QName svcQname, String portName) {
        Map<String, List<IOWSMWsPolicy>>      typePolicyMap = new HashMap<String, List<IOWSMWsPolicy>>();
        try {

            IPolicyService service = getPolicyService();
            Map<String, List<IPolicy>> compatMap = service.getCompatibleClientPolicies(wsdlUrl, svcQname, portName);
            // A null map from the service throws here; the catch prints it and the map built so
            // far is returned.
            Set<String> keySet = compatMap.keySet();
            for(String type : keySet){
                List<IPolicy> pols = compatMap.get(type);
                List<IOWSMWsPolicy> ourPols = new ArrayList<IOWSMWsPolicy>();
                if(pols != null && pols.isEmpty() == false){
                    for(IPolicy pol: pols){
                        ourPols.add(new Policy(pol.getPolicyName(), pol));
                    }
                }
                typePolicyMap.put(type, ourPols);
            }
        } catch (Exception e) {
            Assert.printStackTrace(e);
        }
        return typePolicyMap;
    }

    /**
     * Overload that takes a parsed WSDL Definition instead of a URL. The result is built and
     * wrapped exactly as in the URL version.
     */
    public Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies (final Definition wsdl, final QName svcQname, final String portName) {
        Map<String, List<IOWSMWsPolicy>>      typePolicyMap = new HashMap<String, List<IOWSMWsPolicy>>();
        try {
            IPolicyService service = getPolicyService();
            Map<String, List<IPolicy>> compatMap = service.getCompatibleClientPolicies(wsdl, svcQname, portName);
            Set<String> keySet = compatMap.keySet();
            for(String type : keySet){
                List<IPolicy> pols = compatMap.get(type);
                List<IOWSMWsPolicy> ourPols = new ArrayList<IOWSMWsPolicy>();
                if(pols != null && pols.isEmpty() == false){
                    for(IPolicy pol: pols){
                        ourPols.add(new Policy(pol.getPolicyName(), pol));
                    }
                }
                typePolicyMap.put(type, ourPols);
            }
        } catch (Exception e) {
            Assert.printStackTrace(e);
        }
        return typePolicyMap;
    }
    
    /**
     * Starts from the runtime's JAX-WS policy list and adds one entry for each file found under
     * the project's WebContent/WEB-INF/policies folder. Each entry is named "policy:" plus the
     * file name and is marked for Both sides.
     */
    public List<IWlsWsPolicy> getWlsPolicies(IProject project) throws MalformedURLException {
        boolean isJaxWs = true;
        List<IWlsWsPolicy> pols = loadWlsPolicies (isJaxWs);
        
        if (project != null) {
            IFolder folder = project.getFolder(new Path("/WebContent/WEB-INF/policies"));
            if (folder.exists()) {
                try {
                    // The visitor returns true so subfolders are walked too. Only files add
                    // entries, and a nested file is still named by its bare file name.
                    folder.accept (new IResourceVisitor() {
                        @Override
                        public boolean visit(IResource resource) throws CoreException {
                            if (resource instanceof IFile) {
                                IFile file = (IFile) resource;
                                String url = "policy:" + file.getName();
                                WlsWsPolicy p = new WlsWsPolicy(url, "Both", false);
                                pols.add(p);
                            }
                            
                            return true;
                        }
                        
                    });
                } catch (Exception e) {
                    // A visitor failure is logged, and the entries added before it stay in the
                    // list.
                    LoggingService.logException(WebServicesCorePlugin.getDefault(), e);
                }
            }
        }
        
        return pols;
    }

    /**
     * Lists policy XML files packed under weblogic/wsee/policy/runtime/ in the runtime's
     * server/lib/weblogic.jar. The cache key is the jar path only, so the forJaxWs value of the
     * first successful call decides the cached content for both modes. When the jar is missing or
     * an IOException occurs, a fresh uncached model is returned and the next call scans again.
     */
    public List<IWlsWsPolicy> loadWlsPolicies (boolean forJaxWs) throws MalformedURLException {
        String runtimeLoc = runtime.getLocation().toPortableString();
        String weblogicJarLocation = runtimeLoc + "/server/lib/weblogic.jar";
        
        WlsPolicyModel model = _wlsQueryCache.get(weblogicJarLocation);
        if (model != null)
            return model.getPolicies ();
        
        model = new WlsPolicyModel ();
        
        File jar = new File(weblogicJarLocation);
        if (jar.exists()) {
            JarFile jarFile = null;
            try {
                jarFile = new JarFile(weblogicJarLocation);
                
                Enumeration e = jarFile.entries();
              while (e.hasMoreElements()) {
      
                JarEntry jarEntry = (JarEntry) e.nextElement();
                String name = jarEntry.getName();
      
                if (name.startsWith("weblogic/wsee/policy/runtime/") && name.endsWith(".xml")) {
                    // For JAX-WS, entries whose names contain ReliableMessaging, Reliability or
                    // Mtom.xml are skipped, as are names that lack WSSP_2007. For example, a name
                    // that has WSSP_2007 and also Mtom.xml is skipped, while one that has
                    // WSSP_2007 and none of the three is kept.
                    if(forJaxWs && (name.contains(RELIABLE_MESSAGING_TEXT) || name.contains(RELIABILITY_TEXT) || name.contains(MTOM_TEXT) 
                        || name.contains(WSSP_2007)== false))
                        continue;
                  // Only the text after the last slash is kept, with its extension. For example,
                  // weblogic/wsee/policy/runtime/Foo.xml becomes policy:Foo.xml.
                  model.addPolicy ("policy:" + name.substring(name.lastIndexOf("/") + 1),"Both", false);
                }
              }
              
                // Reached only when the whole entry list was read without an IOException, so
                // partial scans are never cached.
                _wlsQueryCache.put (weblogicJarLocation, model);
              
            } catch (IOException ioe) {
                Assert.printStackTrace(ioe);
            } finally {
                // The jar is closed in every case. A close failure is printed and does not replace
                // the returned model.
                if (jarFile != null) {
                    try {
                        jarFile.close();
                    } catch (IOException ioe) {
                        Assert.printStackTrace(ioe);
                    }
                }
            }
        }
    
        return model.getPolicies();
    }
    
    /*
     * Seed an OWSM file store policy repository at the given location.
     * @param storeLocation The location where the policy repository is to be seeded into.
     */
    public void seedOwsmPoliciesAtFileStore (File storeLocation) throws Exception {
        // The checks run in order: null, existence, then writability. Each one throws a plain
        // Exception with its own message before any seeding is tried.
        if(storeLocation == null) {
            throw new Exception ("Invalid (null) policy store location.");
        }
        if (!storeLocation.exists()) {
            throw new Exception ("Policy store location does not exist.");
        }
        
        if (!storeLocation.canWrite()) {
            throw new Exception ("Policy store location is protected. Unbale to configure policies in that location.");
        }
        
        // The boolean from seeding is ignored, so an already seeded store or a seed that failed
        // and was printed still returns normally.
        seedOwsmFileStoreRepository(storeLocation.getAbsolutePath());
    }

    /**
     * Creates a query service from the given properties and discards it. A PolicyManagerException
     * from creation reaches the caller, so the caller learns whether these settings can produce a
     * service.
     */
    public static void queryOwsmPoliciesWithDetails (Map<String, String> values, boolean isLocal) throws PolicyManagerException {
        PolicyManagerFactory.PM_MODE_ENUM mode = isLocal ? PolicyManagerFactory.PM_MODE_ENUM.local : PolicyManagerFactory.PM_MODE_ENUM.remote;
        PolicyManagerFactory.createQueryService(mode, values);
    }
    
    /**
     * Fetches every policy whose attach-to points match the current query type, wraps each one in
     * a Policy, and sorts the list with the locale collator. A query service that could not be
     * created, or a PolicyManagerException, gives an empty list; other errors propagate to the
     * caller.
     */
    private List<Policy> queryFromConnections (String defLoc, boolean isLocal) {
        try {
            /*
             * Use the query service instead of local file store.
             */
            try {
                IQueryService query = getQueryService();
                if (query == null) // the failure to create it is logged
                    return Collections.emptyList();
                List<Policy>   list = new ArrayList<Policy> ();
                List<String> attachToList = new ArrayList<String>();
                // The query type's own attach points come first, then two transport bindings
                // chosen by server or client. For example, SERVER adds binding.server.http and
                // binding.server.soap.http.
                attachToList.addAll(_type.getAttachTo());
                attachToList.add(_type == QueryType.SERVER ? "binding.server.http" : "binding.client.http");
                attachToList.add(_type == QueryType.SERVER ? "binding.server.soap.http" : "binding.client.soap.http");
                List<IPolicy> policies = query.getPoliciesByAttachTo(null, attachToList);
                for (IPolicy policy : policies) {
                    list.add(new Policy(policy.getPolicyName(), policy));
                }
                // The list is sorted here, so each per-type bucket that getOWSMPoliciesForType
                // builds from it keeps collator order.
                Collections.sort(list, s_policyComparator);
                return list;
            } catch (PolicyManagerException ex) {
                Assert.printStackTrace(ex);
            }
            
        } catch(Throwable e) {
            throw e;
        } 
        return Collections.emptyList();
    }

    /**
     * Delegates directly. It returns true only when this call actually seeded the store.
     */
    public boolean checkAndSeedOwsmFileStoreRepository (final String storePath) {
        return seedOwsmFileStoreRepository(storePath);
    }

    /*
     * Seed the OWSM file store repository if that has not already been done.
     */
    public boolean seedOwsmFileStoreRepository (final String storePath) {
        // Builds an upgrade manager for the directory URL of storePath and seeds the store only if
        // the manager reports it is not yet seeded. It returns true only when seeding ran. A blank
        // path, a null manager, an already seeded store, or a URISyntaxException, IOException or
        // PolicyManagerException all give false.
        if (storePath != null && storePath.trim().length() != 0) {
            try {
                Map<String, String> beanInfo = new HashMap<String, String>();
                // The store is addressed as a directory URL under the pm.url key, the same way the
                // static helpers below address it.
                beanInfo.put("pm.url", URLFactory.newDirURL(storePath).toExternalForm());
                // No Subject is passed here, while the static helpers below pass an empty Subject.
                Subject subject = null;
                IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean(IUpgradeManager.class, beanInfo, subject);
                if(upgradeMgr == null || upgradeMgr.isSeeded())
                    return false;
                upgradeMgr.seedWSMPolicyRepository();
                return true;
            } catch (URISyntaxException ex) {
                Assert.printStackTrace(ex);
            } catch (IOException ex) {
                Assert.printStackTrace(ex);
            } catch (PolicyManagerException ex) {
                Assert.printStackTrace(ex);
            }
        }
        return false;
    }
    
    /*
     * Check if a file store repository has been already seeded.
     */
    public static boolean isOwsmFileStoreRepositorySeeded (final String storePath) {
        // False covers a blank path, a null manager and any caught exception, so false does not
        // prove that the store is unseeded.
        if (storePath != null && storePath.trim().length() != 0) {
            try {
                Map<String, String> beanInfo = new HashMap<String, String>();
                beanInfo.put("pm.url", URLFactory.newDirURL(storePath).toExternalForm());
                IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean(IUpgradeManager.class, beanInfo, new Subject());
                if(upgradeMgr == null)
                    return false;
                return upgradeMgr.isSeeded();
            } catch (IOException ex) {
                Assert.printStackTrace(ex);
            } catch (PolicyManagerException ex) {
                Assert.printStackTrace(ex);
            }
        }
        return false;
    }
    
    /*
     * Mark OWSM file store repository as "seeded".
     */
    public static boolean markOwsmFileStoreRepositoryAsSeeded (final String storePath) {
        // Marks the store as seeded with a fixed version string and does not check its current
        // state. The result is whatever markAsSeeded reports, or false for a blank path, a null
        // manager, an IOException or a PolicyManagerException.
        if (storePath != null && storePath.trim().length() != 0) {
            try {
                Map<String, String> beanInfo = new HashMap<String, String>();
                beanInfo.put("pm.url", URLFactory.newDirURL(storePath).toExternalForm());
                IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean(IUpgradeManager.class, beanInfo, new Subject());
                if(upgradeMgr == null)
                    return false;
                
                return upgradeMgr.markAsSeeded("12.1.1");
            } catch (IOException ex) {
                Assert.printStackTrace(ex);
            } catch (PolicyManagerException ex) {
                Assert.printStackTrace(ex);
            }
        }
        return false;
    }
    
    /*
     * Check whether the OWSM file store repository is seeded or not. If it is not then mark as seeded.
     */
    public static boolean checkAndMarkOwsmFileStoreRepositoryAsSeeded (final String storePath) {
        // Marks the store only when it is not yet seeded. An already seeded store gives false,
        // which a caller cannot tell apart from a failure.
        if (storePath != null && storePath.trim().length() != 0) {
            try {
                Map<String, String> beanInfo = new HashMap<String, String>();
                beanInfo.put("pm.url", URLFactory.newDirURL(storePath).toExternalForm());
                IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean(IUpgradeManager.class, beanInfo, new Subject());
                if(upgradeMgr == null || upgradeMgr.isSeeded())
                    return false;
                
                return upgradeMgr.markAsSeeded("12.1.1");
            } catch (IOException ex) {
                Assert.printStackTrace(ex);
            } catch (PolicyManagerException ex) {
                Assert.printStackTrace(ex);
            }
        }
        return false;
    }

    /**
     * For a remote WebLogic server, returns JNDI connection details. Otherwise the runtime
     * location becomes mds.module.home. With neither set, it returns an empty mutable map, which
     * the service getters may then fill with the store path.
     */
    public Map<String, String> getPolicyStoreProperties () {
        Map<String, String> values = new HashMap<String, String> ();
        if (weblogic != null && weblogic.isRemote ()) {
            values = getAppServerConnectionDetails(weblogic);
        } else if(runtime != null){
            values.put("mds.module.home", runtime.getLocation().toPortableString());
        }
        return values;
    }
    
    private Map<String, String> getAppServerConnectionDetails (WeblogicServer weblogic) {
        Map<String, String> propsTable = new HashMap<String, String> ();
        
        propsTable.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");

        int wlsPort = weblogic.getPort();
        String protocol = weblogic.isUseSSLPort()? "t3s": "t3";
        String url =  protocol + "://" + weblogic.getHostname() + ":" + wlsPort;

        propsTable.put("java.naming.provider.url", url);
        propsTable.put("java.naming.security.principal", weblogic.getUsername());
        propsTable.put("java.naming.security.credentials", weblogic.getPassword());
        return propsTable;
    }


    /**
     * Wraps each non-null registry entry, naming it by its policy name or, when that is null, by
     * its policy id. Map keys are not used, and the order follows the registry's map.
     */
    public static List<Policy> getPoliciesFrom(IPolicyRegistry reg) {
        List<Policy> policies= new ArrayList<Policy>();
        if(reg != null && reg.getEntries().isEmpty() == false) {
            Map<String, IPolicy> regPols = reg.getEntries();
            Set<Map.Entry<String, IPolicy>> es = regPols.entrySet();
            for(Map.Entry<String, IPolicy> entry : es) {
                IPolicy ipol = entry.getValue();
                if(ipol != null) {
                    String polName = ipol.getPolicyName() == null ? ipol.getPolicyId() : ipol.getPolicyName();
                    policies.add(new Policy(polName,ipol));
                }
            }
        }
        return policies;                                                                                                                                                                                                                                                                         
    }

    /**
     * List version of the registry helper. It uses the same name fallback and keeps the order of
     * the input list.
     */
    public static List<Policy> getPoliciesFrom(List<IPolicy> ipols) {
        List<Policy> policies= new ArrayList<Policy>();
        if(ipols != null && ipols.isEmpty() == false) {
            for(IPolicy ipol : ipols) {
                String polName = ipol.getPolicyName() == null ? ipol.getPolicyId() : ipol.getPolicyName();
                policies.add(new Policy(polName,ipol));
            }
        }
        return policies;                                                                                                                                                                                                                                                                         
    }
    
    /**
     * Failures reported through this helper go to standard error by way of printStackTrace, not to
     * LoggingService.
     */
    private static class Assert {
        public static void printStackTrace (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Orders policies by the default-locale Collator applied to each Policy's toString. Because
     * the comparator uses raw types, a non-Policy argument fails with a ClassCastException.
     */
    private static final class PolicyComparator implements Comparator {
        private Comparator m_delegate =Collator.getInstance();
        @Override
       public int compare(Object obj, Object that) {
           return m_delegate.compare(((Policy)obj).toString(), ((Policy)that).toString());
       }
    }

    /**
     * True once a query has filled the bucket for this type. A type with no policies never gets a
     * bucket, so it always reads as not cached.
     */
    public boolean isOWSMPoliciesCachedFor(PolicyType ptype) {
        String type = ptype.getName();
        return this._queryCache.get(type) != null;
    }

    /**
     * On a cache miss, queries the whole store again, clears the cache and rebuilds it with one
     * list per Policy.getType() value, in sorted order. For example, a result of two policies of
     * type A and one of type B gives buckets A with 2 entries and B with 1. A request for a third
     * type then returns an empty list and queries the store again on every later call.
     */
    public List<IOWSMWsPolicy> getOWSMPoliciesForType(PolicyType ptype) {
        String type = ptype.getName();
        if(this._queryCache.get(type) == null) {
            List<Policy> result = queryFromConnections(storePath, isLocal);
            // Clearing first means the cache always reflects a single query result and never mixes
            // results from different queries.
            this._queryCache.clear();
            for(Policy policy : result) {
                List<IOWSMWsPolicy> polsForType = this._queryCache.get(policy.getType());
                if(polsForType == null) {
                    List<IOWSMWsPolicy> polsToStore = new ArrayList<IOWSMWsPolicy>();
                    polsToStore.add(policy);
                    this._queryCache.put(policy.getType(), polsToStore);
                } else {
                    polsForType.add(policy);
                }
            }
        }
        List<IOWSMWsPolicy> returnList = this._queryCache.get(type);
        // Types missing from the result get an empty list instead of null.
        return returnList != null ? returnList :  Collections.<IOWSMWsPolicy>emptyList();
    }

    /**
     * Standard constructor for this instance. It defaults the query type
     * to CLIENT.
     */
    public PolicyQuery() {
        this(QueryType.CLIENT);
    }

    /**
     * Constructor with query type set.
     * 
     * @param type The query type to be used.
     */
    public PolicyQuery( QueryType type ) {
        _type = type;
    }
    
    /**
     * Switches the query service to remote mode. It has no effect once that service has been
     * created.
     */
    public void setRemote () {
        this.isLocal = false;
    }
    
    /**
     * Sets the query type.
     * @param queryType The query type to be used.
     */
    public void setQueryType( final QueryType queryType ) {
        _type = queryType;
    }
    
    /**
     * Store path setter method.
     * @param path
     */
    public void setStorePath( final String path ) {
        this.storePath = path;
    }
 
    @Override
    public void setRuntime(IRuntime wlsRt) {
        this.runtime = wlsRt;
    }
    
    /**
     * Takes the runtime from the server, replacing any earlier setRuntime value, and forces remote
     * mode for both services: getPolicyService goes by weblogic and getQueryService by isLocal. A
     * null server throws.
     */
    public void setRemoteWeblogicServer( final WeblogicServer weblogic ) {
        this.runtime = weblogic.getServer().getRuntime();
        this.weblogic = weblogic;
        setRemote();
    }

    /**
     * Validates the named policies against a policy subject matching
     * the current query type.
     * 
     * @param owsmPolicies A list of policy names chosen by the user.
     * @return A collection of error messages, empty otherwise.
     */
    public Collection<String> validatePoliciesFromName (final List<String> owsmPolicies) {
        //Query  the list from the server to be safe.
        List<IPolicyReference> policyRefs = new ArrayList<IPolicyReference>();
        // Errors are collected in a set, so a message repeated across validation errors is
        // reported once.
        Collection<String>      errors = new HashSet<String>();
        // Each name is matched exactly against the policy names from a fresh store query. Names
        // with no match are skipped without an error, and only the first match for each name is
        // used.
        List<Policy> result = queryFromConnections(storePath, isLocal);
        for(String remotePolicy : owsmPolicies) {
            for(Policy policy : result) {
                IPolicy remote = policy.getRemoteObject();
                if (remotePolicy.equals(remote.getPolicyName())) {
                    // A null reference from the remote policy is dropped and the next name is
                    // checked.
                    IPolicyReference policyRef = remote.createRemotePolicyReference(false);
                    if (policyRef != null) 
                        policyRefs.add(policyRef);
                    break;
                }
            } 
        }
        
        // Validation runs when at least one reference was built, or when no query service exists
        // yet, in which case getQueryService below tries to create it again.
        if (!policyRefs.isEmpty() || _queryService == null) {
            try {
                ResourcePattern rp = null;
                IPolicySubject policySubject = null;
                // The subject pattern and attach point follow the query type: SERVER validates
                // against a service binding, and any other type against a client binding.
                if (QueryType.SERVER.equals(_type)) {
                    rp = new ResourcePattern(ResourcePattern.SubjectType.WS_SERVICE);
                    policySubject = new PolicySubject(rp.getResourcePattern(), PolicyConstants.ATTACHTO_ENUM.BINDING_SERVER.value());
                }
                else {
                    rp = new ResourcePattern(ResourcePattern.SubjectType.WS_CLIENT);
                    policySubject = new PolicySubject(rp.getResourcePattern(), PolicyConstants.ATTACHTO_ENUM.BINDING_CLIENT.value());
                }
                Map<IPolicySubject, List<IPolicyReference>> polSubjectsToValidate = new HashMap<IPolicySubject, List<IPolicyReference>>();
                polSubjectsToValidate.put(policySubject, policyRefs);
                
                IQueryService qServ = getQueryService();
                Map<IPolicySubject, List<IValidationError>> polErr = qServ.validatePolicySubjects(polSubjectsToValidate);
                
                List<IValidationError> valErrors = polErr.get(policySubject);
                
                // Only non-null messages are added to the returned set.
                for (IValidationError valError : valErrors) {
                    if (valError.getErrorMessage() != null)
                        errors.add(valError.getErrorMessage());
                }
            } catch (Exception e) {
                // Any exception, including one caused by a service that could not be created, is
                // returned as its toString text rather than thrown.
                errors.add(e.toString());
            }
        }
        return errors;
    }
    
    /**
     * Manual check that seeds a local store and prints its policies for several types.
     */
    public static void main(String[] args) throws PolicyManagerException {
        testLocalStore();
    }
    
    private static void testLocalStore() {
        PolicyQuery query = new PolicyQuery(QueryType.SERVER);
        
        // The store folder comes from the policy.store system property, with a fixed fallback
        // folder.
        final String storePath = System.getProperty("policy.store", "C:\\bifrost\\workspace_demo\\WsPolicy\\oracle\\store\\gmds\\Oracle-WebLogic-Server-11gR1-(10.3.5)"); // -Dpolicy.store: a store folder on this machine
        final boolean seedPolicyStore = true;
        
        File f = new File (storePath);
        if (seedPolicyStore) {
            if (!f.exists())
                f.mkdirs();
            // Seeding runs before setStorePath, so when the service getters later try to seed,
            // their seed call finds the store already seeded and returns false.
            query.seedOwsmFileStoreRepository(storePath);
        }
        query.setStorePath(storePath);
        
        // The first call fills the cache from one store query. The later calls reuse that cache
        // unless their type has no bucket.
        List<IOWSMWsPolicy> sectPols = query.getOWSMPoliciesForType(PolicyType.SECURITY);
        print (sectPols);
        List<IOWSMWsPolicy> mgmtPols = query.getOWSMPoliciesForType(PolicyType.MANAGEMENT);
        print (mgmtPols);
        List<IOWSMWsPolicy> mtomPols = query.getOWSMPoliciesForType(PolicyType.MTOM);
        print (mtomPols);
        List<IOWSMWsPolicy> addrPols = query.getOWSMPoliciesForType(PolicyType.ADDRESSING);
        print (addrPols);
        List<IOWSMWsPolicy> reliPols = query.getOWSMPoliciesForType(PolicyType.RELIABILITY);
        print (reliPols);
    }
    
    /**
     * Prints each policy name on its own line to standard error.
     */
    private static void print(List<IOWSMWsPolicy> policies) {
        for (IOWSMWsPolicy p : policies) {
            System.err.println(p.getName());
        }
    }
    
}
