/*
 * Looks up web-service policies for a WebLogic runtime, either from a policy manager service
 * (local file store or remote server) or by scanning the runtime's weblogic.jar and a project's
 * policy folder. Configuration is set first (query type, store path, runtime, optional remote
 * server), and the query and policy services are then built lazily from it on first use and kept.
 * OWSM results are grouped by policy type in _queryCache, and the jar scan results are kept per
 * jar path in _wlsQueryCache. Static helpers seed a file store, check it, or mark it as seeded
 * through an upgrade manager bean, and wrap raw IPolicy objects as Policy.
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

/**
 * 
 * This classes handles the query in relation to a WLS runtime.
 * <P>
 * OWSM client or server policies are returned, depending on the query type.
 * WebLogic policies are read from the runtime's weblogic.jar and, if given,
 * from the project.
 * 
 */

@SuppressWarnings( {"unused", "unchecked"})
public class PolicyQuery implements IPolicyQuery {

	// Name fragments that, in a JAX-WS jar scan, drop reliable-messaging, reliability and MTOM
	// policy resources.
	private static final CharSequence RELIABILITY_TEXT = "Reliability";
	private static final CharSequence RELIABLE_MESSAGING_TEXT = "ReliableMessaging";
	private static final CharSequence MTOM_TEXT = "Mtom.xml";

	/**
	 * This represents a query to a owsm file system store.
	 */
	private IQueryService _queryService = null;
	// Built on first getPolicyService call; stays null if creation failed, so the next call tries
	// again.
	private IPolicyService _policyService = null;

	// File store location; when set it overrides mds.module.home and is seeded before a local
	// service is created.
	private String storePath;

	/** A comparator for policies */
	private static final PolicyComparator s_policyComparator = new PolicyComparator();

	/**
	 * Internal cache for OWSM queries <br>
	 * <p>
	 * Do not modify the cache, other than through the
	 * {@link PolicyQuery#getOWSMPoliciesForType(PolicyType)} method
	 * here.
	 */
	private Map<String, List<IOWSMWsPolicy>> _queryCache = new HashMap<String, List<IOWSMWsPolicy>>();
	// Jar scan results keyed by the full weblogic.jar path; an entry is only stored after the jar
	// was read without an IOException.
	private Map<String, WlsPolicyModel> _wlsQueryCache = new HashMap<String, WlsPolicyModel>();

	/**
	 * The type of query (default will search for server-side policies).
	 */
	private QueryType _type = QueryType.SERVER;

	/** The runtime container (weblogic) for the query. */
	private IRuntime runtime;
	// When non-null the policy service is created in remote mode with JNDI connection details from
	// this server.
	private WeblogicServer weblogic = null;

	/**
	 * This flag will indicate if this is a local query over the file system or
	 * a remote (WLS) one.
	 * */
	private boolean isLocal = true;

	/**
	 * Constructor
	 */
	public PolicyQuery() {
		// The no-arg form queries client-side policies, unlike the SERVER default of the field.
		this(QueryType.CLIENT);
	}

	/**
	 * Construct
	 * 
	 * @param type
	 *            The type of resource you want to query OWSM policies for.
	 */
	public PolicyQuery(QueryType type) {
		// Decides both the validation subject kind and the attach-to values used by
		// queryFromConnections.
		_type = type;
	}

	/**
	 * Call this to set remote
	 */
	public void setRemote() {
		// Makes getQueryService create its service in remote mode; only has effect before that
		// service is first built.
		this.isLocal = false;
	}

	/**
	 * Set query type
	 * 
	 * @param queryType
	 */
	public void setQueryType(QueryType queryType) {
		// Neither cache nor the built query service is reset here, so lists already in _queryCache
		// stay those of the earlier type.
		this._type = queryType;
	}

	public void setStorePath(final String path) {
		this.storePath = path;
	}

	/**
	 * Set the WLS runtime the policies are queried from.
	 */
	@Override
	public void setRuntime(IRuntime wlsRt) {
		this.runtime = wlsRt;
	}

	// Takes the runtime from the server's own server entry, so weblogic.getServer() must be
	// non-null.
	public void setRemoteWeblogicServer(WeblogicServer weblogic) {
		this.runtime = weblogic.getServer().getRuntime();
		this.weblogic = weblogic;
		setRemote();
	}

	/**
	 * Validate Policies from their name string
	 * 
	 * @param owsmPolicies
	 * @return the validation error messages
	 */
	public Collection<String> validatePoliciesFromName(
			final List<String> owsmPolicies) {

		// Maps each requested name to the first queried policy with that exact name; names with no
		// match are skipped without an error.
		final List<IPolicyReference> policyRefs = new ArrayList<IPolicyReference>();
		// A set, so the same message from several validation errors is reported once.
		final Collection<String> errors = new HashSet<String>();
		final List<Policy> result = queryFromConnections(storePath, isLocal);
		for (final String remotePolicy : owsmPolicies) {
			for (final Policy policy : result) {
				final IPolicy remote = policy.getRemoteObject();
				if (remotePolicy.equals(remote.getPolicyName())) {
					IPolicyReference policyRef = remote.createRemotePolicyReference(false);
					if (policyRef != null) {
						policyRefs.add(policyRef);
					}
					break;
				}
			}
		}

		// Validation also runs with an empty reference list while no query service has been built
		// yet.
		if (!policyRefs.isEmpty() || _queryService == null) {
			try {
				ResourcePattern rp = null;
				IPolicySubject policySubject = null;
				// A SERVER query validates against a web-service subject bound to the server
				// binding; any other type uses a client subject and binding.
				if (QueryType.SERVER.equals(this._type)) {
					rp = new ResourcePattern(
							ResourcePattern.SubjectType.WS_SERVICE);
					policySubject = new PolicySubject(rp.getResourcePattern());
					policySubject
							.setSubjectType(PolicyConstants.ATTACHTO_ENUM.BINDING_SERVER
									.value());
				} else {
					rp = new ResourcePattern(
							ResourcePattern.SubjectType.WS_CLIENT);
					policySubject = new PolicySubject(rp.getResourcePattern());
					policySubject
							.setSubjectType(PolicyConstants.ATTACHTO_ENUM.BINDING_CLIENT
									.value());

				}

				Map<IPolicySubject, List<IPolicyReference>> polSubjectsToValidate = new HashMap<IPolicySubject, List<IPolicyReference>>();
				polSubjectsToValidate.put(policySubject, policyRefs);
				final IQueryService qServ = this.getQueryService();
				final Map<IPolicySubject, List<IValidationError>> polErr = qServ
						.validatePolicySubjects(polSubjectsToValidate);
				final List<IValidationError> valErrors = polErr
						.get(policySubject);
				// The errors come back keyed by the same subject object that was put into the
				// request map.
				for (final IValidationError valError : valErrors) {
					if (valError.getErrorMessage() != null) {
						errors.add(valError.getErrorMessage());
					}
				}
			} catch (Exception e) {
				// Any failure, including service creation or a missing result, is turned into one
				// message instead of being thrown.
				errors.add(e.toString());
			}
		}

		return errors;

	}

	public boolean isOWSMPoliciesCachedFor(final PolicyType ptype) {
		final String type = ptype.getName();
		// True only when the last full query found at least one policy of this type.
		return (_queryCache.get(type) != null);
	}

	/**
	 * This is a get OWSM policies method
	 * 
	 */
	public List<IOWSMWsPolicy> getOWSMPoliciesForType(final PolicyType ptype) {
		// On a miss the whole store is queried once and the cache rebuilt for every type, so later
		// calls for other types are served without a query. A type with no policies never gets an
		// entry, so each call for it repeats the query.
		String type = ptype.getName();
		if (_queryCache.get(type) == null) {
			final List<Policy> result = queryFromConnections(storePath, isLocal);
			_queryCache.clear();
			for (final Policy policy : result) {
				List<IOWSMWsPolicy> polsForType = _queryCache
						.get(policy.getType());
				if (polsForType == null) {
					final List<IOWSMWsPolicy> polsToStore = new ArrayList<IOWSMWsPolicy>();
					polsToStore.add(policy);
					_queryCache.put(policy.getType(), polsToStore);
				} else {
					polsForType.add(policy);
				}
			}
		}
		final List<IOWSMWsPolicy> returnList = _queryCache.get(type);
		// The shared empty list is returned for a type with no policies, and the cached list
		// itself otherwise, so callers get the cache's own list.
		return (returnList != null) ? returnList : Collections.EMPTY_LIST;
	}

	public List<IOWSMWsPolicy> getCompatibleClientPoliciesFor(String wsdlUrl,
			QName svcQname, String portName, String type) {

		// Stays empty when the service cannot be built or reports no compatible policies; failures
		// are printed, not thrown.
		List<IOWSMWsPolicy> policyList = new ArrayList<IOWSMWsPolicy>();

		try {
			IPolicyService service = getPolicyService();
			List<IPolicy> compatList = service.getCompatibleClientPolicies(
					wsdlUrl, svcQname, portName, type);
			if (compatList != null && !compatList.isEmpty()) {
				for (IPolicy pol : compatList) {
					// Each IPolicy is wrapped as a Policy under its policy name.
					policyList.add(new Policy(pol.getPolicyName(), pol));
				}
			}
		} catch (Exception e) {
			Assert.printStackTrace(e);
		}
		return policyList;
	}

	public Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies(
			String wsdlUrl, QName svcQname, String portName) {

		// Keys are the policy types reported by the service; a type with a null or empty list maps
		// to an empty list.
		Map<String, List<IOWSMWsPolicy>> typePolicyMap = new HashMap<String, List<IOWSMWsPolicy>>();

		try {
			IPolicyService service = getPolicyService();
			Map<String, List<IPolicy>> compatMap = service
					.getCompatibleClientPolicies(wsdlUrl, svcQname, portName);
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
		} catch (Exception e) {
			// On failure the map holds the types converted before the exception.
			Assert.printStackTrace(e);
		}
		return typePolicyMap;
	}

	public Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies(
			Definition wsdl, QName svcQname, String portName) {
		// Same conversion as the URL-based overload, with the WSDL given as a parsed definition.
		Map<String, List<IOWSMWsPolicy>> typePolicyMap = new HashMap<String, List<IOWSMWsPolicy>>();

		try {
			IPolicyService service = getPolicyService();
			Map<String, List<IPolicy>> compatMap = service
					.getCompatibleClientPolicies(wsdl, svcQname, portName);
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
		} catch (Exception e) {
			Assert.printStackTrace(e);
		}
		return typePolicyMap;
	}

	/**
	 * Return the weblogic policies. <br>
	 * Add in the weblogic policies available from the project (if supplied)
	 * also.
	 * 
	 * @param project
	 * @return
	 * @throws MalformedURLException
	 */
	public List<IWlsWsPolicy> getWlsPolicies(final IProject project)
			throws MalformedURLException {
		// The jar scan is always done in JAX-WS mode here.
		final boolean isJaxWs = true;
		List<IWlsWsPolicy> pols = loadWlsPolicies(isJaxWs);

		if (project != null) {
			// Project policies are read from WebContent/WEB-INF/policies; a project without it
			// contributes nothing.
			IFolder folder = project.getFolder(new Path(
					"/WebContent/WEB-INF/policies"));
			if (folder.exists()) {
				try {
					folder.accept(new IResourceVisitor() {
						public boolean visit(IResource resource)
								throws CoreException {
							if (resource instanceof IFile) {
								IFile file = (IFile) resource;
								// Each file anywhere under the folder becomes a policy such as
								// "policy:my.xml" with the direction "Both", since the visitor
								// returns true to descend.
								final String url = "policy:" + file.getName();
								final WlsWsPolicy p = new WlsWsPolicy(url,
										"Both", false);
								// Appends to the list returned by the jar scan.
								pols.add(p);
							}
							return true;
						}
					});
				} catch (Exception e) {
					// A visit failure is logged and the policies gathered so far are still
					// returned.
					LoggingService.logException(WebServicesCorePlugin.getDefault(), e);
				}
			}
		}

		return pols;
	}

	/**
	 * Set the weblogic policies from inspecting the JAR file. This translates
	 * to weblogic.jar\weblogic\wsee\policy\runtime...*.xml resources in that
	 * JAR location.
	 * 
	 * @throws MalformedURLException
	 */
	public List<IWlsWsPolicy> loadWlsPolicies(final boolean forJaxWs)
			throws MalformedURLException {
		// runtime must have been set, or this dereference fails.
		String runtimeLoc = runtime.getLocation().toPortableString();
		String weblogicJarLocation = runtimeLoc + "/server/lib/weblogic.jar";
		// The key is only the jar path, so whichever forJaxWs value built the model decides what
		// later calls get.
		WlsPolicyModel model = _wlsQueryCache.get(weblogicJarLocation);
		if (model != null) {
			return model.getPolicies();
		}
		model = new WlsPolicyModel();
		File jar = new File(weblogicJarLocation);
		// A missing jar yields an empty list, and nothing is cached, so a later call looks for the
		// jar again.
		if (jar.exists()) {
			JarFile jarFile = null;
			try {
				jarFile = new JarFile(weblogicJarLocation);
				final Enumeration e = jarFile.entries();
				while (e.hasMoreElements()) {
					final JarEntry jarEntry = (JarEntry) e.nextElement();
					final String name = jarEntry.getName();
					// Only XML entries under weblogic/wsee/policy/runtime/ qualify, e.g.
					// "weblogic/wsee/policy/runtime/Foo.xml" becomes "policy:Foo.xml" via the text
					// after the last slash.
					if (name.startsWith("weblogic/wsee/policy/runtime/")
							&& name.endsWith(".xml")) {
						// Without JAX-WS every such entry is kept; with it, entries naming
						// reliability or MTOM are dropped and the name must also contain
						// WSSP_2007.
						if (!forJaxWs
								|| (!(name.contains(RELIABLE_MESSAGING_TEXT)
										|| name.contains(RELIABILITY_TEXT)
										|| name.contains(MTOM_TEXT)) && name
										.contains(WSSP_2007))) {
							model.addPolicy("policy:"
									+ name
											.substring(name.lastIndexOf("/") + 1),
									"Both", false);
						}
					}
				}
				_wlsQueryCache.put(weblogicJarLocation, model);
			} catch (final IOException ioe) {
				Assert.printStackTrace(ioe);
			} finally {
				// The jar is closed whether or not reading failed.
				if (jarFile != null) {
					try {
						jarFile.close();
					} catch (final IOException ioe) {
						Assert.printStackTrace(ioe);
					}
				}
			}
		}
		return model.getPolicies();
	}

	/**
	 * This is the policy service that is used to attach or manage the OWSM
	 * policies.
	 * 
	 * @return
	 */
	private IPolicyService getPolicyService() {
		if (_policyService == null) {
			Map<String, String> values = this.getPolicyStoreProperties();
			// Mode follows whether a server was set, while getQueryService follows isLocal
			// instead.
			PolicyManagerFactory.PM_MODE_ENUM mode = (weblogic == null) ? PolicyManagerFactory.PM_MODE_ENUM.local
					: PolicyManagerFactory.PM_MODE_ENUM.remote;
			if (storePath != null)
				values.put("mds.module.home", storePath);

			// In local mode with a store path, the store is seeded first; otherwise with a server,
			// the properties are replaced by JNDI connection details.
			if (mode.equals(PolicyManagerFactory.PM_MODE_ENUM.local) && storePath != null
					&& storePath.equals(values.get("mds.module.home"))) {
				checkAndSeedOwsmFileStoreRepository(storePath);
			} else if (weblogic != null) {
				values = this.getAppServerConnectionDetails(weblogic);
			}

			try {
				_policyService = PolicyManagerFactory.createPolicyService(mode,
						values);
			} catch (Exception e) {
				LoggingService.logException(WebServicesCorePlugin.getDefault(),
						e);
			}
		}
		return _policyService;
	}

	/**
	 * This is the query service that is used to query and return OWSM policies.
	 * 
	 * @return
	 */
	private IQueryService getQueryService() {
		// Built once; a failed creation is logged and null is returned, so callers must check for
		// null.
		if (_queryService == null) {

			// Mode follows isLocal, which only setRemote and setRemoteWeblogicServer change.
			PolicyManagerFactory.PM_MODE_ENUM mode = (isLocal) ? PolicyManagerFactory.PM_MODE_ENUM.local
					: PolicyManagerFactory.PM_MODE_ENUM.remote;

			Map<String, String> values = getPolicyStoreProperties();
			// A store path replaces the runtime location that getPolicyStoreProperties put under
			// mds.module.home.
			if (storePath != null)
				values.put("mds.module.home", storePath);

			if (mode.equals(PolicyManagerFactory.PM_MODE_ENUM.local) && storePath != null
					&& storePath.equals(values.get("mds.module.home"))) {
				checkAndSeedOwsmFileStoreRepository(storePath);
			} else if (weblogic != null) {
				values = this.getAppServerConnectionDetails(weblogic);
			}

			try {
				_queryService = PolicyManagerFactory.createQueryService(mode,
						values);
			} catch (PolicyManagerException e) {
				LoggingService.logException(WebServicesCorePlugin.getDefault(),
						e);
			}
		}
		return _queryService;
	}

	public void seedOwsmPoliciesAtFileStore(File storeLocation) throws Exception {

		// Each check throws with its own message before any seeding is tried: null, missing, then
		// not writable.
		if (storeLocation == null) {
			throw new Exception("Invalid (null) policy store location.");
		}

		if (!storeLocation.exists()) {
			throw new Exception("Policy store location does not exist.");
		}

		if (!storeLocation.canWrite()) {
			throw new Exception(
					"Policy store location is protected. Unbale to configure policies in that location.");
		}

		// Whether seeding happened, or was skipped because the store was seeded already, is not
		// reported.
		seedOwsmFileStoreRepository(storeLocation.getAbsolutePath());
	}

	public static void queryOwsmPoliciesWithDetails(
			final Map<String, String> values, boolean isLocal)
			throws PolicyManagerException {
		PolicyManagerFactory.PM_MODE_ENUM mode = (isLocal) ? PolicyManagerFactory.PM_MODE_ENUM.local
				: PolicyManagerFactory.PM_MODE_ENUM.remote;
		
		// The service is discarded, so the call only tells the caller, by throwing, whether a
		// service can be built from values.
		PolicyManagerFactory.createQueryService(mode, values);
	}

	/**
	 * This will return the set of OWSM WS Policies attachable for the current
	 * query type, from the connection associated with the current WLS runtime
	 * for this editor.
	 * <p>
	 * This the main (OWSM) query call.
	 * 
	 * @param defLoc
	 * @param isLocal
	 * @return
	 */
	private List<Policy> queryFromConnections(String defLoc, boolean isLocal) {
		try {
			IQueryService query = this.getQueryService();
			// A null service yields an empty list instead of an exception.
			if (query == null) // the failure to create it is logged
				return Collections.emptyList();
			List<Policy> list = new ArrayList<Policy>();
			List<String> attachToList = new ArrayList<String>();
			// The query type's own attach-to values are extended with the plain HTTP and
			// SOAP-over-HTTP binding for the same side.
			attachToList.addAll(_type.getAttachTo());
			attachToList.add((_type == QueryType.SERVER) ? "binding.server.http"
					: "binding.client.http");
			attachToList
					.add((_type == QueryType.SERVER) ? "binding.server.soap.http"
							: "binding.client.soap.http");

			// A null first argument is passed with the attach-to list, so only that list narrows
			// the result.
			List<IPolicy> policies = query.getPoliciesByAttachTo(null,
					attachToList);
			for (IPolicy policy : policies) {
				list.add(new Policy(policy.getPolicyName(), policy));
			}
			// Sorted with the locale collator on each policy's string form.
			Collections.sort(list, s_policyComparator);
			return list;
		} catch (PolicyManagerException ex) {
			Assert.printStackTrace(ex);
		} finally {
		}

		// Reached only after a PolicyManagerException.
		return Collections.emptyList();
	}

	private Map<String, String> getAppServerConnectionDetails(
			WeblogicServer weblogic) {
		// Builds JNDI properties for the server's initial context factory and credentials.
		Map<String, String> propsTable = new HashMap<String, String>();
		propsTable.put("java.naming.factory.initial",
				"weblogic.jndi.WLInitialContextFactory");

		int wlsPort = weblogic.getPort();
		String protocol = weblogic.isUseSSLPort() ? "t3s" : "t3";
		String url = protocol + "://" + weblogic.getHostname() + ":" + wlsPort;

		propsTable.put("java.naming.provider.url", url);
		propsTable.put("java.naming.security.principal", weblogic.getUsername());
		propsTable.put("java.naming.security.credentials",
				weblogic.getPassword());
		return propsTable;
	}

	public boolean checkAndSeedOwsmFileStoreRepository(String storePath) {
		// Only delegates; the upgrade manager's isSeeded check inside seedOwsmFileStoreRepository
		// is what avoids seeding twice.
		return seedOwsmFileStoreRepository(storePath);
	}

	public boolean seedOwsmFileStoreRepository(String storePath) {
		// A null or blank path returns false without touching the store.
		if (storePath == null || storePath.trim().length() == 0) {
			return false;
		}

		try {
			Map<String, String> beanInfo = new HashMap<String, String>();
			// The upgrade manager bean is located by the repository path.
			beanInfo.put("wsm.repository.path", storePath);

			Subject subject = null;
			IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean(
					IUpgradeManager.class, BeanFactory.BeanType.POJO, beanInfo, subject);

			// Returns true only when seeding was actually done now; an already seeded store, a
			// missing bean or any caught exception give false.
			if (upgradeMgr == null || upgradeMgr.isSeeded()) {
				return false;
			}

			// seed the default policies if we did not do so previously
			upgradeMgr.seedWSMPolicyRepository();
			return true;
		} catch (URISyntaxException ex) {
			Assert.printStackTrace(ex);
			return false;
		} catch (IOException ex) {
			Assert.printStackTrace(ex);
			return false;
		} catch (PolicyManagerException ex) {
			Assert.printStackTrace(ex);
			return false;
		}
	}

	public static boolean isOwsmFileStoreRepositorySeeded(String storePath) {
		if (storePath == null || storePath.trim().length() == 0) {
			return false;
		}

		try {
			Map<String, String> beanInfo = new HashMap<String, String>();
			// Same bean lookup as for seeding, with an empty subject.
			beanInfo.put("wsm.repository.path", storePath);

			IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean(
					IUpgradeManager.class, BeanFactory.BeanType.POJO, beanInfo,
					new Subject());

			if (upgradeMgr == null) {
				return false;
			}
			// False also results from a blank path, a missing bean or a caught exception, so false
			// does not prove the store is unseeded.
			return upgradeMgr.isSeeded();

		} catch (IOException ex) {
			Assert.printStackTrace(ex);
			return false;
		} catch (PolicyManagerException ex) {
			Assert.printStackTrace(ex);
			return false;
		}
	}

	public static boolean markOwsmFileStoreRepositoryAsSeeded(String storePath) {
		if (storePath == null || storePath.trim().length() == 0) {
			return false;
		}

		try {
			Map<String, String> beanInfo = new HashMap<String, String>();
			beanInfo.put("wsm.repository.path", storePath);
			IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean(
					IUpgradeManager.class, BeanFactory.BeanType.POJO, beanInfo,
					new Subject());

			if (upgradeMgr == null) {
				return false;
			}
			// Marks the store regardless of whether it was already seeded.
			return upgradeMgr.markAsSeeded("11.1.1.6");

		} catch (IOException ex) {
			Assert.printStackTrace(ex);
			return false;
		} catch (PolicyManagerException ex) {
			Assert.printStackTrace(ex);
			return false;
		}
	}

	public static boolean checkAndMarkOwsmFileStoreRepositoryAsSeeded(
			String storePath) {
		if (storePath == null || storePath.trim().length() == 0) {
			return false;
		}

		try {
			Map<String, String> beanInfo = new HashMap<String, String>();
			beanInfo.put("wsm.repository.path", storePath);
			IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean(
					IUpgradeManager.class, BeanFactory.BeanType.POJO, beanInfo,
					new Subject());

			// Unlike the plain marking method, an already seeded store is left as is and false is
			// returned.
			if (upgradeMgr == null || upgradeMgr.isSeeded()) {
				return false;
			}
			return upgradeMgr.markAsSeeded("11.1.1.6");

		} catch (IOException ex) {
			Assert.printStackTrace(ex);
			return false;
		} catch (PolicyManagerException ex) {
			Assert.printStackTrace(ex);
			return false;
		}
	}

	public Map<String, String> getPolicyStoreProperties() {
		// A fresh mutable map each call, so callers add to it freely.
		final Map<String, String> values = new HashMap<String, String>();
		// A remote server gives JNDI connection details; otherwise the runtime location becomes
		// mds.module.home; with neither set the map stays empty.
		if (weblogic != null && weblogic.isRemote()) {
			values.putAll(this.getAppServerConnectionDetails(weblogic));
		} else if (runtime != null) {
			values.put("mds.module.home", runtime.getLocation()
					.toPortableString());
		}
		return values;
	}

	public static List<Policy> getPoliciesFrom(IPolicyRegistry reg) {
		List<Policy> policies = new ArrayList<Policy>();

		if (reg != null && !reg.getEntries().isEmpty()) {
			// Null registry values are skipped; a policy without a name is listed under its policy
			// id.
			Map<String, IPolicy> regPols = reg.getEntries();
			for (Map.Entry<String, IPolicy> entry : regPols.entrySet()) {
				IPolicy ipol = entry.getValue();
				if (ipol != null) {
					String polName = (ipol.getPolicyName() == null) ? ipol
							.getPolicyId() : ipol.getPolicyName();
					policies.add(new Policy(polName, ipol));
				}
			}
		}

		return policies;
	}

	public static List<Policy> getPoliciesFrom(List<IPolicy> ipols) {
		List<Policy> policies = new ArrayList<Policy>();
		// Unlike the registry form, null elements are not skipped here.
		if (ipols != null && !ipols.isEmpty()) {
			for (final IPolicy ipol : ipols) {
				String polName = (ipol.getPolicyName() == null) ? ipol
						.getPolicyId() : ipol.getPolicyName();
				policies.add(new Policy(polName, ipol));
			}
		}
		return policies;
	}

	/** An assertion utility class */
	private static class Assert {
		public static void printStackTrace(final Exception e) {
			// Prints to standard error; nothing is logged through the plugin.
			e.printStackTrace();
		}
	}

	/**
	 * {@link PolicyComparator} compares policies using <code>toString()</code>
	 * method
	 */
	private static final class PolicyComparator implements Comparator {
		/**
		 * Locale-sensitive collator, so order follows the default locale rather than raw character
		 * codes.
		 */
		private Comparator m_delegate = Collator.getInstance();

		@Override
		public int compare(final Object obj, final Object that) {
			// Both arguments must be Policy instances or the cast fails.
			return m_delegate.compare(((Policy) obj).toString(),
					((Policy) that).toString());
		}
	}

	// Maps short policy category keys to annotation class names; unmodifiable, so a put throws
	// UnsupportedOperationException.
	public static final Map<String, String> TYPE_ANNOTATION_MAP;

	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put("addressing", "oracle.webservices.annotations.AddressingPolicy");
		map.put("management", "oracle.webservices.annotations.ManagementPolicy");
		map.put("mtom", "oracle.webservices.annotations.MtomPolicy");
		map.put("wsrm", "oracle.webservices.annotations.ReliabilityPolicy");
		map.put("security", "oracle.webservices.annotations.SecurityPolicy");
		map.put("properties", "oracle.webservices.annotations.Properties");
		map.put("property", "oracle.webservices.annotations.Property");
		TYPE_ANNOTATION_MAP = Collections.unmodifiableMap(map);
	}

	public static void main(final String[] args) throws PolicyManagerException {
		// Runs the local store check below.
		testLocalStore();
	}

	// Seeds a local file store at a fixed path, creating its folders if needed, then prints the
	// names of each policy type to standard error.
	private static void testLocalStore() {
		PolicyQuery query = new PolicyQuery(QueryType.SERVER);
		String storePath = "C:\\bifrost\\workspace_demo\\WsPolicy\\oracle\\store\\gmds\\Oracle-WebLogic-Server-11gR1-(10.3.5)";
		final boolean seedPolicyStore = true;
		final File f = new File(storePath);
		if (seedPolicyStore) {
			if (!f.exists()) {
				f.mkdirs();
			}
			query.seedOwsmFileStoreRepository(storePath);
		}
		query.setStorePath(storePath);

		// The first call fills the cache for every type; the later calls are served from it unless
		// their type had no policies.
		List<IOWSMWsPolicy> sectPols = query
				.getOWSMPoliciesForType(PolicyType.SECURITY);
		print(sectPols);
		List<IOWSMWsPolicy> mgmtPols = query
				.getOWSMPoliciesForType(PolicyType.MANAGEMENT);
		print(mgmtPols);
		List<IOWSMWsPolicy> mtomPols = query
				.getOWSMPoliciesForType(PolicyType.MTOM);
		print(mtomPols);
		List<IOWSMWsPolicy> addrPols = query
				.getOWSMPoliciesForType(PolicyType.ADDRESSING);
		print(addrPols);
		List<IOWSMWsPolicy> reliPols = query
				.getOWSMPoliciesForType(PolicyType.RELIABILITY);
		print(reliPols);
	}

	private static void print(List<IOWSMWsPolicy> policies) {
		for (IOWSMWsPolicy p : policies) {
			// Names go to standard error.
			System.err.println(p.getName());
		}
	}
	
	/** CONFIG OVERRIDE RELATED ***/
	public static class ConfigOverrideProperty {

		/**
		 * Property the fields were copied from at construction; later changes to it are not
		 * reflected.
		 */
		private IProperty _remoteProp;
		private String _name;
		private String _displayName;
		private String _policyName;
		private String _description;
		private String _value;
		private String _type;

		private boolean _required;

		public ConfigOverrideProperty(final IProperty prop,
				final String polName) {
			_remoteProp = prop;
			_policyName = polName;
			// A null property leaves every text field null and required false.
			if (_remoteProp != null) {
				_name = _remoteProp.getName();
				_description = _remoteProp.getDescription();
				_value = _remoteProp.getValue();
				_type = _remoteProp.getType();
				// Required when the property's content type is the required value.
				_required = _remoteProp.getContentType() == IProperty.CONTENT_TYPE_ENUM.required;
				// Display name is the property name itself.
				_displayName = _name;
			}
		}

		public String getPolicyName() {
			return _policyName;
		}

		public String getName() {
			return _name;
		}

		public String getDisplayName() {
			return _displayName;
		}

		public String getDescription() {
			return _description;
		}

		public String getValue() {
			return _value;
		}

		public String getType() {
			return _type;
		}

		public boolean isRequired() {
			return _required;
		}
	}

}
