/*
 * Gives web-service tooling access to policy manager stores: it lists attachable policies, finds
 * client policies compatible with a WSDL port, validates named policies, and seeds or marks
 * file-based stores. Query and policy services are created lazily on first use, either locally
 * against a store folder or remotely against a WebLogic server over JNDI, and are then reused for
 * the life of the instance. For that reason setRuntime, setStorePath, setRemote or
 * setRemoteWeblogicServer must be called before the first query. The attach-point query result is
 * grouped by policy type into a per-instance cache that one query fills for every type. A fixed
 * list of WebLogic policy URIs, plus files from a project's policy folder, is offered separately
 * and built once per instance.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import oracle.wsm.seeding.SeedingUtil;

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
 * Each instance keeps its own connection settings (runtime, store path, remote server, query
 * type), two lazily created services and two result caches. Changing the settings after a service
 * exists does not rebuild that service.
 */
@SuppressWarnings("unchecked")

public class PolicyQuery implements IPolicyQuery
{

    private final static CharSequence RELIABILITY_TEXT       = "Reliability";                                   //$NON-NLS-N$
    private final static CharSequence RELIABLE_MESSAGING_TEXT = "ReliableMessaging";                            //$NON-NLS-N$
    private final static CharSequence MTOM_TEXT              = "Mtom.xml";                                      //$NON-NLS-N$

    /**
     * Appended to the runtime location to find the policy artifact jars used for seeding. For
     * example, a runtime at /opt/wls/wlserver with '/' as separator gives
     * /opt/wls/wlserver/../oracle_common/owsm/artifacts/wsm.
     */
    public final static String        OWSM_POLICY_ARTIFACTS_LOCATION = File.separator + ".."         // //$NON-NLS-N$
                                                                            + File.separator + "oracle_common" // //$NON-NLS-N$
                                                                            + File.separator + "owsm"          // //$NON-NLS-N$
                                                                            + File.separator + "artifacts"     // //$NON-NLS-N$
                                                                            + File.separator + "wsm";          // //$NON-NLS-N$

    /**
     * Stays null until a creation succeeds, so each call to getQueryService retries after a logged
     * failure.
     */
    private        IQueryService        _queryService     = null;

    /**
     * Created on demand by getPolicyService in the same way and kept once creation succeeds.
     */
    private        IPolicyService       _policyService    = null;

    /**
     * When set, replaces the runtime-derived mds.module.home for local services and causes that
     * folder to be seeded before the service is created.
     */
    private String       storePath;

    // orders policies by their string form
    private final static PolicyComparator s_policyComparator = new PolicyComparator();

    /**
     * Keyed by Policy.getType(). One query from getOWSMPoliciesForType rebuilds the whole map, so
     * every type present in the result is cached at the same time.
     */
    private Map<String, List<IOWSMWsPolicy>> _queryCache    = new HashMap<String, List<IOWSMWsPolicy>>();

    /**
     * Only one fixed key is ever stored, so the static WebLogic list is built at most once per
     * instance.
     */
    private Map<String, WlsPolicyModel>      _wlsQueryCache = new HashMap<String, WlsPolicyModel>();

    /**
     * Selects server or client attach points in queryFromConnections and the subject kind in
     * validatePoliciesFromName. Both constructors overwrite this initial value.
     */
    private QueryType                        _type          = QueryType.SERVER;

    private IRuntime                  runtime;
    private WeblogicServer            weblogic = null;
    /**
     * Starts true and is only cleared by setRemote. It picks local or remote mode for the query
     * service only.
     */
    private boolean isLocal = true;

    /**
     * Map between the policy type and the Annotation descriptor
     */
    public static final Map<String, String> TYPE_ANNOTATION_MAP;

    /**
     * The policy URIs offered by loadWlsPolicies, each marked "Both" and false, in this order.
     */
    private static final String[] JAXWS_POLICIES;

    /**
     * Snapshot of one policy property, copied field by field from the IProperty when the object is
     * built. Later changes to the source property are not reflected.
     */
    public static class ConfigOverrideProperty
    {

        private IProperty     _remoteProp;

        private String        _name;

        private String        _displayName;

        private String        _policyName;

        private String        _description;

        private String        _value;

        private String        _type;

        private boolean       _required;

        public ConfigOverrideProperty( final IProperty prop, final String polName )
        {
            this._remoteProp = prop;
            this._policyName = polName;

            // A null property leaves name, description, value and type null and required false,
            // while the policy name is still kept.
            if ( this._remoteProp != null )
            {
                this._name = this._remoteProp.getName();
                this._description = this._remoteProp.getDescription();
                this._value = this._remoteProp.getValue();
                this._type = this._remoteProp.getType();
                // Required means the property's content type equals the required enum constant;
                // any other content type counts as optional.
                this._required = (this._remoteProp.getContentType() == IProperty.CONTENT_TYPE_ENUM.required);
                // The display name starts out equal to the name because no other source for it is
                // used here.
                this._displayName = this._name;
            }

        }

        public String getPolicyName()
        {
            return this._policyName;
        }

        public String getName()
        {
            return this._name;
        }

        public String getDisplayName()
        {
            return this._displayName;
        }

        public String getDescription()
        {
            return this._description;
        }

        public String getValue()
        {
            return this._value;
        }

        public String getType()
        {
            return this._type;
        }

        public boolean isRequired()
        {
            return this._required;
        }
    }

    /**
     * Builds the query service once. The store properties come first, the explicit store path
     * overrides mds.module.home, and the local store is seeded before the service is created. In
     * remote mode with a server set, the map is replaced entirely by JNDI connection details.
     */
    private IQueryService getQueryService()
    {
        if ( this._queryService == null )
        {
            final PM_MODE_ENUM mode = isLocal ? PM_MODE_ENUM.local : PM_MODE_ENUM.remote;
            Map<String, String> values = getPolicyStoreProperties();
            // Overwrites any runtime location that getPolicyStoreProperties placed under the same
            // key.
            if ( storePath != null )
                values.put( "mds.module.home", storePath );


            // When a store path is set in local mode, it has just been put under mds.module.home,
            // so this branch seeds that folder. Seeding returns quietly if the store is already
            // seeded.
            if (mode.equals(PM_MODE_ENUM.local) && storePath != null && storePath.equals(values.get("mds.module.home"))) {
            	checkAndSeedOwsmFileStoreRepository(storePath);
            } else if (this.weblogic != null) {
            	// Any store path put into the earlier map is dropped here, because the remote
            	// service only receives the connection properties.
            	values = getAppServerConnectionDetails(this.weblogic);
            }

            try
            {
                this._queryService = PolicyManagerFactory.createQueryService( mode, values );

            } catch (final PolicyManagerException e)
            {
            	// The failure is only logged, and the null field is returned so callers must
            	// handle a missing service.
            	LoggingService.logException(WebServicesCorePlugin.getDefault(), e);
            }
        }
        return this._queryService;
    }

    /**
     * Same lazy pattern as getQueryService, but the mode follows whether a WebLogic server was set
     * rather than the isLocal flag. Calling setRemote alone therefore leaves this service local.
     */
    private IPolicyService getPolicyService()
    {
        if ( this._policyService == null )
        {
            Map<String, String> values = getPolicyStoreProperties();
            final PM_MODE_ENUM mode = weblogic == null ? PM_MODE_ENUM.local : PM_MODE_ENUM.remote;
            if ( this.storePath != null )
                values.put( "mds.module.home", this.storePath );

            if (mode.equals(PM_MODE_ENUM.local) && storePath != null
            		&& storePath.equals(values.get("mds.module.home"))) {
				checkAndSeedOwsmFileStoreRepository( storePath );
			} else if (this.weblogic != null) {
				values = getAppServerConnectionDetails(this.weblogic);
			}

            try
            {
                // Any exception, not just PolicyManagerException, is logged here and leaves the
                // field null for a retry on the next call.
                this._policyService = PolicyManagerFactory.createPolicyService( mode, values );
            } catch (final Exception e)
            {
            	LoggingService.logException(WebServicesCorePlugin.getDefault(), e);
            }
        }
        return this._policyService;
    }

    /**
     * Asks the policy service for client policies of one type that are compatible with the given
     * WSDL service and port, and wraps each one as a Policy named by its policy name. If the
     * service could not be created, or the call throws, the exception is printed and an empty list
     * is returned, or a partly filled list if wrapping fails midway.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })

    public List<IOWSMWsPolicy> getCompatibleClientPoliciesFor(
        final String wsdlUrl,
        final QName svcQname,
        final String portName,
        final String type )
    {
        final List<IOWSMWsPolicy> policyList = new ArrayList<IOWSMWsPolicy>();

        try
        {
            final IPolicyService service = getPolicyService();
            final List<IPolicy> compatList = service.getCompatibleClientPolicies( wsdlUrl, svcQname, portName, type );

            // A null or empty answer simply yields an empty list.
            if ( (compatList != null) && !compatList.isEmpty() )
            {
                for ( final IPolicy pol : compatList )
                {
                    policyList.add( new Policy( pol.getPolicyName(), pol ) );
                }
            }

        } catch (final Exception e)
        {
            Assert.printStackTrace( e );
        }
        return policyList;
    }

    /**
     * Returns every compatible client policy for a WSDL URL, grouped by the type keys the service
     * returns. Each key maps to a list of Policy wrappers, and any failure prints the stack trace
     * and returns whatever was built so far.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })

    public Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies(
        final String wsdlUrl,
        final QName svcQname,
        final String portName )
    {
        final Map<String, List<IOWSMWsPolicy>> typePolicyMap = new HashMap<String, List<IOWSMWsPolicy>>();

        try
        {
            final IPolicyService service = getPolicyService();
            final Map<String, List<IPolicy>> compatMap = service.getCompatibleClientPolicies( wsdlUrl, svcQname, portName );

            final Set<String> keySet = compatMap.keySet();
            for ( final String type : keySet )
            {
                final List<IPolicy> pols = compatMap.get( type );
                final List<IOWSMWsPolicy> ourPols = new ArrayList<IOWSMWsPolicy>();
                // A null or empty list for a type still produces an entry with an empty list, so
                // every key from the service appears in the result.
                if ( (pols != null) && !pols.isEmpty() )
                {
                    for ( final IPolicy pol : pols )
                    {
                        ourPols.add( new Policy( pol.getPolicyName(), pol ) );
                    }
                }

                typePolicyMap.put( type, ourPols );
            }

        } catch (final Exception e)
        {
            Assert.printStackTrace( e );
        }
        return typePolicyMap;
    }

    /**
     * Same grouping as the URL overload, but the WSDL is given as a parsed Definition.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })

    public Map<String, List<IOWSMWsPolicy>> getCompatibleClientPolicies(
        final Definition wsdl,
        final QName svcQname,
        final String portName )
    {
        final Map<String, List<IOWSMWsPolicy>> typePolicyMap = new HashMap<String, List<IOWSMWsPolicy>>();

        try
        {
            final IPolicyService service = getPolicyService();
            final Map<String, List<IPolicy>> compatMap = service.getCompatibleClientPolicies( wsdl, svcQname, portName );

            final Set<String> keySet = compatMap.keySet();
            for ( final String type : keySet )
            {
                final List<IPolicy> pols = compatMap.get( type );
                final List<IOWSMWsPolicy> ourPols = new ArrayList<IOWSMWsPolicy>();
                if ( (pols != null) && !pols.isEmpty() )
                {
                    for ( final IPolicy pol : pols )
                    {
                        ourPols.add( new Policy( pol.getPolicyName(), pol ) );
                    }
                }

                typePolicyMap.put( type, ourPols );
            }

        } catch (final Exception e)
        {
            Assert.printStackTrace( e );
        }
        return typePolicyMap;
    }

    /**
     * Combines the static WebLogic policy list with the files found under the project's
     * WebContent/WEB-INF/policies folder. A null project, or a project without that folder,
     * returns only the static list.
     */
    public List<IWlsWsPolicy> getWlsPolicies( final IProject project )
        throws MalformedURLException
    {
        final boolean isJaxWs = true;
        final List<IWlsWsPolicy> pols = loadWlsPolicies( isJaxWs );

        if ( project != null )
        {
            // The path is resolved relative to the project, so only this exact folder layout is
            // searched.
            final IFolder folder = project.getFolder( new Path( "/WebContent/WEB-INF/policies" ) );
            if ( folder.exists() )
            {
                try
                {
                    // The visitor is applied to the folder and all its descendants; only files are
                    // turned into policies.
                    folder.accept( new IResourceVisitor()
                    {

                        public boolean visit( final IResource resource )
                            throws CoreException
                        {
                            if ( resource instanceof IFile )
                            {
                                final IFile file = (IFile) resource;
                                // Each file becomes a "policy:" URI built from its simple name.
                                // For example, MyPolicy.xml becomes policy:MyPolicy.xml, so files
                                // with the same name in different subfolders yield equal URIs.
                                final String url = "policy:" + file.getName();
                                final WlsWsPolicy p = new WlsWsPolicy( url, "Both", false );
                                pols.add( p );
                            }
                            // Returning true makes the traversal continue into subfolders.
                            return true;
                        }
                    } );
                } catch (final Exception e)
                {
                    // A failure during the traversal is logged, and the policies added before it
                    // stay in the list.
                    LoggingService.logException( WebServicesCorePlugin.getDefault(), e );
                }
            }
        }

        return pols;
    }

    /**
     * Builds the static WebLogic policy model on first call and returns its policies from the
     * per-instance cache afterwards. The flag argument does not affect what is built.
     */
    public List<IWlsWsPolicy> loadWlsPolicies( final boolean forJaxWs ) throws MalformedURLException
    {
        final String STATIC_LIST_CACHE = "STATIC_LIST_CACHE";

        // The cache key is a local constant, so all callers share the single cached model.
        WlsPolicyModel model = this._wlsQueryCache.get( STATIC_LIST_CACHE );
        if ( model != null )
        {
            return model.getPolicies();
        }

        model = new WlsPolicyModel();

        for ( final String policy : JAXWS_POLICIES )
        {
            // Every static policy is registered with "Both" and false, the same values used for
            // project policy files.
            model.addPolicy( policy, "Both", false );
        }

        this._wlsQueryCache.put( STATIC_LIST_CACHE, model );

        return model.getPolicies();
    }

    /**
     * Checks that the folder exists and is writable before seeding it. Null, missing and read-only
     * locations each throw an Exception with its own message.
     */
    public void seedOwsmPoliciesAtFileStore( final File storeLocation )
        throws Exception
    {
        if ( storeLocation == null )
        {
            throw new Exception( "Invalid (null) policy store location." );
        }
        if ( !storeLocation.exists() )
        {
            throw new Exception( "Policy store location does not exist." );
        }
        if ( !storeLocation.canWrite() )
        {
            throw new Exception( "Policy store location is protected. Unbale to configure policies in that location." );
        }
        // The boolean seeding result is dropped here, so a store that is already seeded or a
        // seeding failure does not throw.
        seedOwsmFileStoreRepository( storeLocation.getAbsolutePath() );
    }

    /**
     * Creates a query service in the requested mode and discards it. The only visible outcome is
     * whether creation throws PolicyManagerException.
     */
    public static void queryOwsmPoliciesWithDetails( final Map<String, String> values, final boolean isLocal )
        throws PolicyManagerException
    {
        final PM_MODE_ENUM mode = isLocal ? PM_MODE_ENUM.local : PM_MODE_ENUM.remote;
        PolicyManagerFactory.createQueryService( mode, values );
    }

    /**
     * Fetches all policies for the current query type's attach points plus the matching HTTP and
     * SOAP-over-HTTP bindings, wraps them as Policy objects and sorts them by their string form. A
     * missing service or a PolicyManagerException yields an empty list.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private List<Policy> queryFromConnections( final String defLoc, final boolean isLocal )
    {
        try
        {
            try
            {
                final IQueryService query = getQueryService();
                if ( query == null ) // the failure to create it is logged
                    return Collections.emptyList();
                final List<Policy> list = new ArrayList<Policy>();
                final List<String> attachToList = new ArrayList<String>();
                // The type's own attach points come first, and the two binding names are appended.
                // For example, SERVER adds binding.server.http and binding.server.soap.http, while
                // CLIENT adds the client equivalents.
                attachToList.addAll( this._type.getAttachTo() );
                attachToList.add( _type == QueryType.SERVER ? "binding.server.http" : "binding.client.http" );
                attachToList.add( _type == QueryType.SERVER ? "binding.server.soap.http" : "binding.client.soap.http" );

                // A null first argument asks the service for policies by attach point alone.
                final List<IPolicy> policies = query.getPoliciesByAttachTo( null, attachToList );

                for ( final IPolicy policy : policies )
                {
                    list.add( new Policy( policy.getPolicyName(), policy ) );
                }
                // The sort is locale-sensitive, using a Collator over Policy.toString(), so the
                // order can differ between locales.
                Collections.sort( list, s_policyComparator );

                return list;
            } catch (final PolicyManagerException ex)
            {
                Assert.printStackTrace( ex );
            }
        } catch (final Throwable e)
        {
            throw e;
        }

        return Collections.emptyList();
    }

    /**
     * Delegates to seedOwsmFileStoreRepository unchanged.
     */
    public boolean checkAndSeedOwsmFileStoreRepository( final String storePath )
    {
        return seedOwsmFileStoreRepository( storePath );
    }

    /**
     * Seeds a file-based store from the runtime's policy artifact jars. It returns true only when
     * seeding ran. A blank path, a missing upgrade manager, a store that is already seeded, or any
     * exception all return false.
     */
    public boolean seedOwsmFileStoreRepository( final String storePath )
    {
        if ( (storePath == null) || (storePath.trim().length() == 0) )
        {
            return false;
        }

        try
        {
            final Map<String, String> beanInfo = new HashMap<String, String>();
            beanInfo.put( "pm.url", URLFactory.newDirURL( storePath ).toExternalForm() );

            final IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean( IUpgradeManager.class, beanInfo, (Subject) null );

            // An already-seeded store is left alone, which makes repeated calls harmless.
            if ( (upgradeMgr == null) || upgradeMgr.isSeeded() )
            {
                return false;
            }

            final List<String> jarLocs = new ArrayList<String>();
            // Requires setRuntime or setRemoteWeblogicServer to have been called earlier. Without
            // a runtime, this dereference throws and the generic catch below returns false.
            final String runtimeLoc = this.runtime.getLocation().toPortableString();
            final String jarP = runtimeLoc + OWSM_POLICY_ARTIFACTS_LOCATION;
            jarLocs.add( jarP );

            // The jars are read from the single artifacts folder and passed to the upgrade manager
            // as name-to-bytes entries.
            final Map<String, byte[]> artifactJarBytes = SeedingUtil.loadArtifactJars( jarLocs );

            upgradeMgr.seedWSMPolicyRepository( artifactJarBytes );
            return true;
        } catch (final URISyntaxException ex)
        {
            Assert.printStackTrace( ex );
            return false;
        } catch (final IOException ex)
        {
            Assert.printStackTrace( ex );
            return false;
        } catch (final PolicyManagerException ex)
        {
            Assert.printStackTrace( ex );
            return false;
        } catch (final Exception ex)
        {
            Assert.printStackTrace( ex );
            return false;
        }
    }

    /**
     * Reports whether the store at the given path is seeded. It returns false for a blank path, a
     * missing upgrade manager, or an I/O or policy manager error, so false alone does not separate
     * "not seeded" from "could not check".
     */
    public static boolean isOwsmFileStoreRepositorySeeded( final String storePath )
    {
        if ( (storePath == null) || (storePath.trim().length() == 0) )
        {
            return false;
        }

        try
        {
            final Map<String, String> beanInfo = new HashMap<String, String>();
            beanInfo.put( "pm.url", URLFactory.newDirURL( storePath ).toExternalForm() );
            // Unlike the seeding method, which passes a null subject, this lookup passes an empty
            // Subject.
            final IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean( IUpgradeManager.class, beanInfo,
                new javax.security.auth.Subject() );

            if ( upgradeMgr == null )
            {
                return false;
            }
            return upgradeMgr.isSeeded();
        } catch (final IOException ex)
        {
            Assert.printStackTrace( ex );
            return false;
        } catch (final PolicyManagerException ex)
        {
            Assert.printStackTrace( ex );
            return false;
        }
    }

    /**
     * Marks the store as seeded without seeding anything and without checking its current state.
     * It returns the upgrade manager's answer, or false for a blank path, a missing manager or an
     * error.
     */
    public static boolean markOwsmFileStoreRepositoryAsSeeded( final String storePath )
    {
        if ( (storePath == null) || (storePath.trim().length() == 0) )
        {
            return false;
        }

        try
        {
            final Map<String, String> beanInfo = new HashMap<String, String>();
            beanInfo.put( "pm.url", URLFactory.newDirURL( storePath ).toExternalForm() );
            final IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean( IUpgradeManager.class, beanInfo,
                new javax.security.auth.Subject() );

            if ( upgradeMgr == null )
            {
                return false;
            }
            // The fixed label passed here is recorded by the upgrade manager as the seeded level.
            return upgradeMgr.markAsSeeded( "12.1.2" );
        } catch (final IOException ex)
        {
            Assert.printStackTrace( ex );
            return false;
        } catch (final PolicyManagerException ex)
        {
            Assert.printStackTrace( ex );
            return false;
        }
    }

    /**
     * Marks the store as seeded only if it is not already. True therefore means this call did the
     * marking; false covers already seeded, blank path, missing manager and errors.
     */
    public static boolean checkAndMarkOwsmFileStoreRepositoryAsSeeded( final String storePath )
    {
        if ( (storePath == null) || (storePath.trim().length() == 0) )
        {
            return false;
        }

        try
        {
            final Map<String, String> beanInfo = new HashMap<String, String>();
            beanInfo.put( "pm.url", URLFactory.newDirURL( storePath ).toExternalForm() );
            final IUpgradeManager upgradeMgr = (IUpgradeManager) BeanFactory.getBean( IUpgradeManager.class, beanInfo,
                new javax.security.auth.Subject() );

            if ( upgradeMgr == null )
            {
                return false;
            }
            if ( upgradeMgr.isSeeded() )
            {
                // The store is already seeded.
                return false;
            }
            return upgradeMgr.markAsSeeded( "12.1.2" );
        } catch (final IOException ex)
        {
            Assert.printStackTrace( ex );
            return false;
        } catch (final PolicyManagerException ex)
        {
            Assert.printStackTrace( ex );
            return false;
        }
    }

    /**
     * Returns a new mutable map on each call, so callers may add keys such as mds.module.home. A
     * remote server yields JNDI connection details, otherwise the runtime location is used, and
     * with neither set the map is empty.
     */
    public Map<String, String> getPolicyStoreProperties()
    {
        Map<String, String> values = new HashMap<String, String>();
        // A server that is set but not remote falls through to the runtime branch, and
        // setRemoteWeblogicServer has already set that runtime from the server.
        if ( this.weblogic != null && weblogic.isRemote() )
        {
            values = getAppServerConnectionDetails( this.weblogic );
        } else if ( this.runtime != null )
        {
            values.put( "mds.module.home", this.runtime.getLocation().toPortableString() );
        }
        return values;
    }

    /**
     * Builds the JNDI environment for the server, including its user name and password taken
     * directly from the server object.
     */
    private Map<String, String> getAppServerConnectionDetails( WeblogicServer weblogic )
    {
        Map<String, String> propsTable = new HashMap<String, String>();

        propsTable.put( "java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory" );
        int wlsPort = weblogic.getPort();
        final String protocol = weblogic.isUseSSLPort() ? "t3s"
                : "t3";
        String url = protocol + "://" + weblogic.getHostname() + ":" + wlsPort;
        propsTable.put( "java.naming.provider.url", url );
        propsTable.put( "java.naming.security.principal", weblogic.getUsername() );
        propsTable.put( "java.naming.security.credentials", weblogic.getPassword() );

        return propsTable;
    }

    /**
     * Wraps every non-null registry entry as a Policy. The map keys are ignored and the result
     * order follows the registry map's iteration order.
     */
    public static List<Policy> getPoliciesFrom( final IPolicyRegistry reg )
    {
        final List<Policy> policies = new ArrayList<Policy>();
        if ( reg != null && !reg.getEntries().isEmpty() )
        {
            final Map<String, IPolicy> regPols = reg.getEntries();
            for ( final Map.Entry<String, IPolicy> entry : regPols.entrySet() )
            {
                final IPolicy ipol = entry.getValue();
                if ( ipol != null )
                {
                    // The policy id is used as the display name when the policy has no name.
                    final String polName = ipol.getPolicyName() == null ? ipol.getPolicyId() : ipol.getPolicyName();
                    policies.add( new Policy( polName, ipol ) );
                }
            }
        }
        return policies;
    }

    /**
     * Same naming rule as the registry overload. Null elements are not skipped here, so each
     * element must be non-null.
     */
    public static List<Policy> getPoliciesFrom( final List<IPolicy> ipols )
    {
        final List<Policy> policies = new ArrayList<Policy>();
        if ( ipols != null && !ipols.isEmpty() )
        {
            for ( final IPolicy ipol : ipols )
            {
                final String polName = ipol.getPolicyName() == null ? ipol.getPolicyId() : ipol.getPolicyName();
                policies.add( new Policy( polName, ipol ) );
            }
        }
        return policies;
    }

    /**
     * Raw comparator that casts both arguments to Policy, so it must only be used on lists of
     * Policy.
     */
    private static final class PolicyComparator implements Comparator
    {
        /**
         * The Collator comes from the default locale when the comparator class is initialized.
         */
        private Comparator m_delegate = Collator.getInstance();

        public int compare( final Object obj, final Object that )
        {
            return this.m_delegate.compare( ((Policy) obj).toString(), ((Policy) that).toString() );
        }
    }

    private static class Assert
    {
        public static void printStackTrace( final Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * @param ptype type of the policy.
     * @return whether policies of that type are cached.
     */
    public boolean isOWSMPoliciesCachedFor( final PolicyType ptype )
    {
        final String type = ptype.getName();
        // An entry exists only after a query returned at least one policy of that type. A type
        // with no policies always reports false.
        return this._queryCache.get( type ) != null;
    }

    /**
     * get OWSM Policies for Policy type.
     *
     * @param ptype : type of the policy.
     * @return List of policies.
     * @see PolicyType for the list of recognized types.
     */
    public List<IOWSMWsPolicy> getOWSMPoliciesForType( final PolicyType ptype )
    {
        // On a cache miss for the requested type, the full attach-point query runs and the cache
        // is rebuilt for all types. A type the query never returns stays uncached, so asking for
        // it queries again each time.
        final String type = ptype.getName();
        if ( this._queryCache.get( type ) == null )
        {
            // Both arguments are passed along, but the query itself uses only the instance's
            // service and query type.
            final List<Policy> result = queryFromConnections( this.storePath, this.isLocal );

            // Clearing before regrouping drops all earlier types, so the cache always reflects
            // exactly one query result. For example, policies typed security, security and mtom
            // give security with two entries and mtom with one.
            this._queryCache.clear();

            for ( final Policy policy : result )
            {
                final List<IOWSMWsPolicy> polsForType = this._queryCache.get( policy.getType() );

                if ( polsForType == null )
                {
                    final List<IOWSMWsPolicy> polsToStore = new ArrayList<IOWSMWsPolicy>();
                    polsToStore.add( policy );
                    // The first policy of a new type creates that type's list; later policies of
                    // the same type are appended in sorted order.
                    this._queryCache.put( policy.getType(), polsToStore );
                } else
                {
                    polsForType.add( policy );
                }
            }

        }
        final List<IOWSMWsPolicy> returnList = this._queryCache.get( type );
        // The cached list itself is returned, so changes a caller makes to it show up in later
        // calls. A missing type returns the shared immutable empty list.
        return returnList != null ? returnList : Collections.EMPTY_LIST;
    }

    /**
     * Fills the two static tables once, when the class is loaded.
     */
    static
    {
        // add a lookup map between the policy type and the annotation that
        // should be used for that type
        final Map<String, String> map = new HashMap<String, String>();
        map.put( "addressing", "oracle.webservices.annotations.AddressingPolicy" );
        map.put( "management", "oracle.webservices.annotations.ManagementPolicy" );
        map.put( "mtom", "oracle.webservices.annotations.MtomPolicy" );
        map.put( "wsrm", "oracle.webservices.annotations.ReliabilityPolicy" );
        map.put( "security", "oracle.webservices.annotations.SecurityPolicy" );
        map.put( "properties", "oracle.webservices.annotations.Properties" );
        map.put( "property", "oracle.webservices.annotations.Property" );

        // Wrapped as unmodifiable, so attempts to put into or remove from this map throw
        // UnsupportedOperationException.
        TYPE_ANNOTATION_MAP = Collections.unmodifiableMap( map );

        JAXWS_POLICIES = new String[] { "policy:Wssp1.2-2007-EncryptBody.xml",
                "policy:Wssp1.2-2007-Https-BasicAuth.xml",
                "policy:Wssp1.2-2007-Https-ClientCertReq.xml",
                "policy:Wssp1.2-2007-Https-UsernameToken-Digest.xml",
                "policy:Wssp1.2-2007-Https-UsernameToken-Plain-Basic256Sha256.xml",
                "policy:Wssp1.2-2007-Https-UsernameToken-Plain.xml", "policy:Wssp1.2-2007-Https.xml",
                "policy:Wssp1.2-2007-Saml1.1-Bearer-Https.xml", "policy:Wssp1.2-2007-Saml1.1-Bearer-Wss1.1.xml",
                "policy:Wssp1.2-2007-Saml1.1-HolderOfKey-Wss1.0-Basic128.xml",
                "policy:Wssp1.2-2007-Saml1.1-HolderOfKey-Wss1.0.xml",
                "policy:Wssp1.2-2007-Saml1.1-HolderOfKey-Wss1.1-Asymmetric.xml",
                "policy:Wssp1.2-2007-Saml1.1-HolderOfKey-Wss1.1-IssuedToken.xml",
                "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Https.xml",
                "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Wss1.0.xml",
                "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Wss1.1-Basic128.xml",
                "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Wss1.1-Basic256Sha256.xml",
                "policy:Wssp1.2-2007-Saml1.1-SenderVouches-Wss1.1.xml",
                "policy:Wssp1.2-2007-Saml2.0-Bearer-Https-Basic256Sha256.xml",
                "policy:Wssp1.2-2007-Saml2.0-Bearer-Https.xml", "policy:Wssp1.2-2007-Saml2.0-Bearer-Wss1.1.xml",
                "policy:Wssp1.2-2007-Saml2.0-HolderOfKey-Wss1.1-Asymmetric.xml",
                "policy:Wssp1.2-2007-Saml2.0-HolderOfKey-Wss1.1-IssuedToken.xml",
                "policy:Wssp1.2-2007-Saml2.0-SenderVouches-Wss1.1-Asymmetric.xml",
                "policy:Wssp1.2-2007-Saml2.0-SenderVouches-Wss1.1-Basic256Sha256.xml",
                "policy:Wssp1.2-2007-Saml2.0-SenderVouches-Wss1.1.xml", "policy:Wssp1.2-2007-Sign-Wsa-Headers.xml",
                "policy:Wssp1.2-2007-SignAndEncryptWSATHeaders.xml", "policy:Wssp1.2-2007-SignBody.xml",
                "policy:Wssp1.2-2007-Wsp1.5-EncryptBody.xml",
                "policy:Wssp1.2-2007-Wsp1.5-SignAndEncryptWSATHeaders.xml",
                "policy:Wssp1.2-2007-Wsp1.5-SignBody-and-Wsa-Headers.xml", "policy:Wssp1.2-2007-Wsp1.5-SignBody.xml",
                "policy:Wssp1.2-2007-Wss1.0-UsernameToken-Digest-X509-Basic256.xml",
                "policy:Wssp1.2-2007-Wss1.0-UsernameToken-Plain-X509-Basic256.xml",
                "policy:Wssp1.2-2007-Wss1.0-X509-Basic256.xml", "policy:Wssp1.2-2007-Wss1.1-DK-X509-SignedEndorsing.xml",
                "policy:Wssp1.2-2007-Wss1.1-EncryptedKey-Basic128.xml",
                "policy:Wssp1.2-2007-Wss1.1-EncryptedKey-X509-Endorsing-Basic128.xml",
                "policy:Wssp1.2-2007-Wss1.1-EncryptedKey-X509-SignedEndorsing.xml",
                "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Digest-DK.xml",
                "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Digest-EncryptedKey.xml",
                "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Digest-X509-Basic256.xml",
                "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-DK.xml",
                "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-EncryptedKey-Basic128.xml",
                "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-EncryptedKey.xml",
                "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-X509-Basic256.xml",
                "policy:Wssp1.2-2007-Wss1.1-UsernameToken-Plain-X509-Basic256Sha256.xml",
                "policy:Wssp1.2-2007-Wss1.1-X509-Basic128.xml", "policy:Wssp1.2-2007-Wss1.1-X509-Basic256.xml",
                "policy:Wssp1.2-2007-Wss1.1-X509-Basic256Sha256.xml",
                "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https-BasicAuth.xml",
                "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https-ClientCertReq.xml",
                "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https-Saml1.1-Bearer.xml",
                "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https-UNT.xml",
                "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Https.xml", "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Wss1.0.xml",
                "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Wss1.1-Saml1.1-Bearer.xml",
                "policy:Wssp1.2-2007-Wssc1.3-Bootstrap-Wss1.1.xml",
                "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.0-Saml1.1-SenderVouches.xml",
                "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.0-UsernameToken-Plain-X509-Basic256.xml",
                "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.0-UsernameToken-Plain-X509-Basic256Sha256.xml",
                "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.1-Saml1.1-SenderVouches.xml",
                "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.1-Saml2.0-Bearer.xml",
                "policy:Wssp1.2-2007-Wssc1.4-Bootstrap-Wss1.1-UsernameToken-Plain-EncryptedKey.xml"

        };
    }

    /**
     * The default constructor queries client policies.
     */
    public PolicyQuery()
    {
        this( QueryType.CLIENT );
    }

    /**
     * The given type replaces the SERVER field default; all other settings keep their defaults
     * until the setters are called.
     */
    public PolicyQuery( final QueryType type )
    {
        this._type = type;
    }

    /**
     * Switches the query service to remote mode. The policy service's mode depends only on whether
     * a server was set.
     */
    public void setRemote()
    {
        this.isLocal = false;
    }

    /**
     * Set the type of policy to query client or service.
     *
     * @param queryType type of query
     */
    public void setQueryType( final QueryType queryType )
    {
        // The type cache is not cleared here, so types already cached for the previous query type
        // are still returned until a miss triggers a new query.
        this._type = queryType;

    }

    /**
     * Takes effect only for services not yet created, because both services are cached after their
     * first creation.
     */
    public void setStorePath( final String path )
    {
        this.storePath = path;
    }

    /**
     * Needed before seeding, which reads the artifact jars relative to this runtime's location.
     */
    public void setRuntime( final IRuntime wlsRt )
    {
        this.runtime = wlsRt;

    }

    /**
     *
     * @param weblogic the remote wls service
     */
    public void setRemoteWeblogicServer( final WeblogicServer weblogic )
    {
        // The runtime is taken from the server's own runtime, and remote mode is set for the query
        // service at the same time.
        this.runtime = weblogic.getServer().getRuntime();
        this.weblogic = weblogic;
        setRemote();
    }

    /**
     * @param owsmPolicies names of the policies to validate
     * @return the validation error messages
     */
    public Collection<String> validatePoliciesFromName( final List<String> owsmPolicies )
    {
        // Looks up each named policy in the current attach-point query, builds remote references
        // for the matches and validates them together against one generic service or client
        // subject. Validation messages and exceptions are collected into a set, so identical
        // messages appear once.
        final List<IPolicyReference> policyRefs = new ArrayList<IPolicyReference>();
        final Collection<String> errors = new HashSet<String>();
        final List<Policy> result = queryFromConnections( this.storePath, this.isLocal );

        // Names with no matching policy are skipped without producing an error.
        for ( final String remotePolicy : owsmPolicies )
        {
            for ( final Policy policy : result )
            {
                final IPolicy remote = policy.getRemoteObject();

                if ( remotePolicy.equals( remote.getPolicyName() ) )
                {
                    IPolicyReference policyRef = remote.createRemotePolicyReference( false );
                    if ( policyRef != null )
                    {
                        policyRefs.add( policyRef );
                    }
                    // Only the first policy with a matching name is used for each requested name.
                    break;
                }
            }
        }
        // Validation runs when at least one reference was built or when no query service exists
        // yet. Otherwise an empty error set is returned.
        if ( !policyRefs.isEmpty() || this._queryService == null )
        {
            try
            {
                ResourcePattern rp = null;

                PolicySubject subject;
                // SERVER validates against a web-service resource pattern bound to the server
                // attach point; every other type uses a client pattern with the client attach
                // point.
                if ( QueryType.SERVER.equals( this._type) )
                {
                    rp = new ResourcePattern( ResourcePattern.SubjectType.WS_SERVICE );
                    subject = new PolicySubject( rp.getResourcePattern(),
                        PolicyConstants.ATTACHTO_ENUM.BINDING_SERVER.value() );
                } else
                {
                    rp = new ResourcePattern( ResourcePattern.SubjectType.WS_CLIENT );
                    subject = new PolicySubject( rp.getResourcePattern(),
                        PolicyConstants.ATTACHTO_ENUM.BINDING_CLIENT.value() );
                }

                final Map<IPolicySubject, List<IPolicyReference>> polSubjectsToValidate = new HashMap<IPolicySubject, List<IPolicyReference>>();
                polSubjectsToValidate.put( subject, policyRefs );

                final IQueryService qServ = getQueryService();

                final Map<IPolicySubject, List<IValidationError>> polErr = qServ.validatePolicySubjects( polSubjectsToValidate );
                final List<IValidationError> valErrors = polErr.get( subject );
                // Only non-null messages are kept. An exception here, such as a missing entry for
                // the subject, is caught below.
                for ( final IValidationError valError : valErrors)
                {
                    if ( valError.getErrorMessage() != null )
                    {
                        errors.add( valError.getErrorMessage() );
                    }
                }

            } catch (final Exception e)
            {
                // Exceptions become messages in the result instead of being thrown, so callers see
                // only strings.
                errors.add( e.toString() );
            }
        }
        return errors;
    }

    /**
     * Command-line entry that runs the local store walkthrough.
     */
    public static void main( final String[] args )
        throws PolicyManagerException
    {
        testLocalStore();
    }

    /**
     * Exercises the class in the order it requires: set the runtime, seed the store folder, set
     * the store path, then query several types. The first query fills the cache for all types it
     * returns.
     */
    private static void testLocalStore()
    {
        final PolicyQuery query = new PolicyQuery( QueryType.SERVER );
        query.setRuntime(ServerCore.getRuntimes()[0]); // the workspace's runtime, as the host sets it
        final String storePath = System.getProperty("policy.store", "C:\\bifrost\\workspace_demo\\WsPolicy\\oracle\\store\\gmds\\Oracle-WebLogic-Server-11gR1-(10.3.5)"); // -Dpolicy.store: a store folder on this machine
        final boolean seedPolicyStore = true;

        final File f = new File( storePath );

        if ( seedPolicyStore )
        {
            if ( !f.exists() )
            {
                f.mkdirs();
            }

            // Seeding happens before setStorePath, so the later service creation finds the store
            // already seeded.
            query.seedOwsmFileStoreRepository( storePath );
        }

        query.setStorePath( storePath );

        // This first call runs the query; the following types are served from the cache when the
        // result contained them.
        List<IOWSMWsPolicy> sectPols = query.getOWSMPoliciesForType( PolicyType.SECURITY );
        print( sectPols );

        final List<IOWSMWsPolicy> mgmtPols = query.getOWSMPoliciesForType( PolicyType.MANAGEMENT );
        print( mgmtPols );

        final List<IOWSMWsPolicy> mtomPols = query.getOWSMPoliciesForType( PolicyType.MTOM );
        print( mtomPols );

        final List<IOWSMWsPolicy> addrPols = query.getOWSMPoliciesForType( PolicyType.ADDRESSING );
        print( addrPols );

        final List<IOWSMWsPolicy> reliPols = query.getOWSMPoliciesForType( PolicyType.RELIABILITY );
        print( reliPols );
    }

    /**
     * Prints each policy name on its own line to standard error.
     */
    private static void print( final List<IOWSMWsPolicy> policies )
    {
        for ( final IOWSMWsPolicy p : policies )
        {
            System.err.println( p.getName() );
        }

    }

}
