/*
 * Runs one plug-in job from the command line against a workspace folder. main points the instance
 * area at that folder, activates the plug-in and passes the project and command to run. run loads
 * the runtime class by name, binds it to the project and handles the build, service and compile
 * commands itself, while every other command goes to query. Compile failures exit 1 with a message
 * on standard output, other errors exit 1 on standard error, and a short command line exits 2.
 */
package example;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.eclipse.tools.weblogic.WlsRuntimeUtil;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.compiler.CompilationException;
import oracle.eclipse.tools.webservices.compiler.WebServiceCompiler;
import oracle.eclipse.tools.webservices.policy.IOWSMWsPolicy;
import oracle.eclipse.tools.webservices.policy.IPolicyQuery;
import oracle.eclipse.tools.webservices.policy.IWlsWsPolicy;
import oracle.eclipse.tools.webservices.policy.PolicyType;
import oracle.eclipse.tools.webservices.policy.QueryType;
import oracle.eclipse.tools.webservices.runtimes.WSRuntime;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.server.core.IRuntime;

/**
 * A short host: does what the IDE does for the plug-ins, one job per command. The runtime stack is
 * the class path it runs on (see the README).
 */
public final class Host
{
    /**
     * Printed alone when fewer than three arguments are given, and appended to every
     * missing-argument and unknown-command message.
     */
    private static final String USAGE = "usage: Host <workspace> <project> <command> [args]\n"
        + "commands: build | build-ear <ear project> | service-uri <file> | service-name <file> | wsdl <file>\n"
        + "  | compile-project | wls-policies | owsm-policies <store> <type> [client] | seed <store>\n"
        + "  | is-seeded <store> | compatible <store> <wsdl> <{ns}service> <port> | validate <store> <names...>\n"
        + "  | remote <host> <port> <user> <password> <type>";

    /**
     * Prefix of the runtime and compiler classes that are loaded by name, so whichever stack is on
     * the class path is used.
     */
    private static final String PACKAGE = "oracle.eclipse.tools.webservices.common."; //$NON-NLS-1$

    private Host()
    {
    }

    public static void main( final String[] args )
    {
        if( args.length < 3 )
        {
            System.err.println( USAGE );
            System.exit( 2 );
        }
        // The first argument becomes the workspace location, and it is set before the plug-in is
        // activated.
        System.setProperty( "osgi.instance.area", new File( args[ 0 ] ).getAbsolutePath() );
        WebServicesCorePlugin.getDefault(); // the host activates the plug-in
        try
        {
            // Everything after the command is passed on as its arguments. For "Host ws web seed
            // /tmp/store" that is the one-element array [/tmp/store].
            run( args[ 1 ], args[ 2 ], Arrays.copyOfRange( args, 3, args.length ) );
        }
        catch( final CompilationException e )
        {
            // CompilationException is caught before the general Exception, so compile failures go
            // to standard output rather than being reported as errors.
            System.out.println( "compilation failed: " + e.getMessage() );
            System.exit( 1 );
        }
        catch( final Exception e )
        {
            System.err.println( "error: " + e );
            System.exit( 1 );
        }
    }

    private static void run( final String projectName, final String command, final String[] a ) throws Exception
    {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( projectName );
        // getProject always returns a handle, so existence is checked to fail early on a mistyped
        // project name.
        if( !project.exists() )
        {
            throw new IllegalArgumentException( "no project " + projectName );
        }
        // as the host's extension registry does: the runtime class of the stack on the class path
        final WSRuntime runtime = ((WSRuntime) Class.forName( PACKAGE + "runtimes.WSRuntimeImpl" ).getDeclaredConstructor()
            .newInstance()).setProject( new WebServiceProject( project ) );
        final IRuntime wls = WlsRuntimeUtil.getWlsRuntime( project );
        switch( command )
        {
        case "build":
            runtime.getWebServiceProjectCompiler().build( null );
            System.out.println( "built " + project.getFolder( "build/weboutput" ).getLocation() );
            break;
        case "build-ear":
            final IProject ear = ResourcesPlugin.getWorkspace().getRoot().getProject( arg( a, 0 ) );
            runtime.getWebServiceEarProjectCompiler( ear ).build( null );
            System.out.println( "built " + ear.getName() );
            break;
        case "service-uri":
            System.out.println( runtime.getServiceUri( unit( project, arg( a, 0 ) ) ) );
            break;
        case "service-name":
            System.out.println( runtime.getWSServiceName( unit( project, arg( a, 0 ) ) ) );
            break;
        case "wsdl":
            final WebServiceCompiler compiler = runtime.getWebServiceCompiler( unit( project, arg( a, 0 ) ) );
            // A null compiler for the unit is reported as an argument error rather than ending in
            // a NullPointerException.
            if( compiler == null )
            {
                throw new IllegalArgumentException( a[ 0 ] + " is no web service" );
            }
            compiler.compile();
            System.out.println( "compiled " + a[ 0 ] );
            break;
        case "compile-project":
            compileProject( project );
            break;
        default:
            query( runtime.getPolicyQuery( wls ), project, wls, command, a );
        }
    }

    private static void compileProject( final IProject project ) throws Exception
    {
        // forProject is found by name among the public methods, so either signature works. With
        // one parameter it gets the project alone, otherwise the project and a new JwsLogger.
        for( final Method forProject : Class.forName( PACKAGE + "compiler.WebServiceCompilerFactory" ).getMethods() )
        {
            if( forProject.getName().equals( "forProject" ) )
            {
                final Object[] args = forProject.getParameterCount() == 1 ? new Object[] { new WebServiceProject( project ) }
                        : new Object[] { new WebServiceProject( project ), Class.forName( PACKAGE + "compiler.JwsLogger" ).getDeclaredConstructor().newInstance() };
                // Invoked statically with a null target, and a null result is treated as no
                // compilers.
                final WebServiceCompiler[] compilers = (WebServiceCompiler[]) forProject.invoke( null, args );
                for( final WebServiceCompiler compiler : compilers == null ? new WebServiceCompiler[ 0 ] : compilers )
                {
                    // Each compiler's failure is caught and printed, so one failing compile does
                    // not stop the remaining compilers or change the exit code.
                    try
                    {
                        compiler.compile();
                        System.out.println( "compiled into " + project.getFolder( "tmp" ).getLocation() );
                    }
                    catch( final CompilationException e )
                    {
                        System.out.println( "compilation failed: " + e.getMessage() );
                    }
                }
            }
        }
    }

    /**
     * Runs the policy commands against the server runtime's query. The commands that read a store
     * first set the store path, and where it matters the query type.
     */
    private static void query( final IPolicyQuery query, final IProject project, final IRuntime wls, final String command,
                               final String[] a ) throws Exception
    {
        switch( command )
        {
        case "wls-policies":
            for( final IWlsWsPolicy policy : query.getWlsPolicies( project ) )
            {
                System.out.println( policy.getUri() );
            }
            break;
        case "owsm-policies":
            query.setStorePath( store( arg( a, 0 ) ) );
            // The optional third argument "client" selects client policies; anything else, or
            // nothing, queries server policies.
            query.setQueryType( a.length > 2 && a[ 2 ].equals( "client" ) ? QueryType.CLIENT : QueryType.SERVER );
            print( query.getOWSMPoliciesForType( type( arg( a, 1 ) ) ) );
            break;
        case "seed":
            query.seedOwsmPoliciesAtFileStore( new File( arg( a, 0 ) ) );
            System.out.println( "seeded " + a[ 0 ] );
            break;
        case "is-seeded":
            // Called reflectively as a static method of the query's concrete class, since
            // IPolicyQuery does not declare it. A class without it throws NoSuchMethodException.
            System.out.println( query.getClass().getMethod( "isOwsmFileStoreRepositorySeeded", String.class ).invoke( null, store( arg( a, 0 ) ) ) );
            break;
        case "compatible":
            query.setStorePath( store( arg( a, 0 ) ) );
            final File wsdl = new File( arg( a, 1 ) );
            // The WSDL is passed on as a file URI, so a missing file is rejected here rather than
            // inside the query.
            if( !wsdl.isFile() )
            {
                throw new IllegalArgumentException( "no file " + wsdl );
            }
            for( final Map.Entry<String, List<IOWSMWsPolicy>> e : query.getCompatibleClientPolicies( wsdl.toURI().toString(),
                QName.valueOf( arg( a, 2 ) ), arg( a, 3 ) ).entrySet() )
            {
                System.out.println( e.getKey() + ":" );
                print( e.getValue() );
            }
            break;
        case "validate":
            query.setStorePath( store( arg( a, 0 ) ) );
            // Validation always uses server policies. Every argument after the store is a policy
            // name, and an empty result prints valid.
            query.setQueryType( QueryType.SERVER );
            final Collection<String> errors = query.validatePoliciesFromName( Arrays.asList( a ).subList( 1, a.length ) );
            System.out.println( errors.isEmpty() ? "valid" : String.join( "\n", errors ) );
            break;
        case "remote":
            // The lambda supplies the server runtime already found for the project. Host, port,
            // user and password come from the arguments, and the two boolean flags are fixed.
            query.setRemoteWeblogicServer( new WeblogicServer( () -> wls, arg( a, 0 ), Integer.parseInt( arg( a, 1 ) ), false,
                arg( a, 2 ), arg( a, 3 ), true ) );
            print( query.getOWSMPoliciesForType( type( arg( a, 4 ) ) ) );
            break;
        default:
            throw new IllegalArgumentException( "unknown command " + command + "\n" + USAGE );
        }
    }

    /**
     * Returns argument i or fails with the usage text, so a short command line gives a message
     * instead of an ArrayIndexOutOfBoundsException.
     */
    private static String arg( final String[] a, final int i )
    {
        if( i >= a.length )
        {
            throw new IllegalArgumentException( "missing argument\n" + USAGE );
        }
        return a[ i ];
    }

    /**
     * The path is relative to the project, for example src/demo/Hello.java, and a missing file is
     * rejected before a compilation unit is made.
     */
    private static ICompilationUnit unit( final IProject project, final String path )
    {
        final IFile file = project.getFile( path );
        if( !file.exists() )
        {
            throw new IllegalArgumentException( "no file " + path + " in " + project.getName() );
        }
        return JavaCore.createCompilationUnitFrom( file );
    }

    private static String store( final String path )
    {
        // Store commands need an existing folder. Its absolute path is passed on, so a relative
        // argument is resolved against the current directory.
        if( !new File( path ).isDirectory() )
        {
            throw new IllegalArgumentException( "no store folder " + path );
        }
        return new File( path ).getAbsolutePath();
    }

    private static PolicyType type( final String name )
    {
        // Matches the lower-case category name, such as security, not the constant name SECURITY,
        // and the match is case-sensitive.
        for( final PolicyType type : PolicyType.values() )
        {
            if( type.getName().equals( name ) )
            {
                return type;
            }
        }
        throw new IllegalArgumentException( "unknown policy type " + name + ", one of security, management, mtom, addressing, reliability" );
    }

    private static void print( final List<IOWSMWsPolicy> policies )
    {
        for( final IOWSMWsPolicy policy : policies )
        {
            System.out.println( "  " + policy.getName() );
        }
    }
}
