/*
 * Static entry points that build WebServiceCompilerImpl instances for web-service sources. Each
 * path first creates a Jws through JwsFactory. It then builds a compiler with a logger and a class
 * path from buildClassPath, which puts the WebLogic runtime JRF JARs ahead of the project's own
 * class path. forProject builds one compiler per service in the project and writes into the
 * project's tmp folder. forWsdlOnly builds a WSDL-only compiler that writes next to the source
 * file, and getFirstServiceURI only asks a compiler for the first service URI.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.WlsRuntimeClassLoader;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;
import oracle.eclipse.tools.webservices.compiler.WebServiceCompiler;
import oracle.eclipse.tools.webservices.util.ClassPathBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import weblogic.wsee.tools.logging.Logger;

public class WebServiceCompilerFactory {

    private WebServiceCompilerFactory() {
    }

    /**
     * File names of the runtime JARs requested from WlsRuntimeClassLoader; they are copied into
     * JRF_JAR_SET once, when the class loads.
     */
    private static final String [] JRF_JARS = {
        "jps-api.jar", "jrf.jar", "wsm-policy-core.jar", "wsm-pmlib.jar"
        };
    private static final Set<String> JRF_JAR_SET = new HashSet<String>();
    static {
        for(String s:JRF_JARS) {
            JRF_JAR_SET.add(s);
        }

    }

    /**
     * Returns null, not an empty array, when the project has no web services. The class path is
     * computed once and shared by every compiler, and any failure there, even an unchecked one,
     * becomes WebServicesException. An invalid service propagates InvalidWebServiceException out
     * of the loop, so no compilers are returned at all.
     */
    public static WebServiceCompilerImpl[] forProject(WebServiceProject wsProject, Logger logger) throws WebServicesException, InvalidWebServiceException {

        Collection<ICompilationUnit> units = wsProject.findWebServices();

        if (units.isEmpty())
            return null;

        String [] classpath = null;
        try {
            classpath = buildClassPath( wsProject.getJavaProject());
        }
        catch(Exception e) {
            throw new WebServicesException(e);
        }

        List<WebServiceCompilerImpl> compilerList = new ArrayList<WebServiceCompilerImpl>();
        for (ICompilationUnit unit : units) {
            Jws jws = new JwsFactory(unit).createJws();
            // Each service gets its own compiler, although all of them share the caller's logger
            // and the project's tmp output folder.
            WebServiceCompilerImpl compiler = new WebServiceCompilerImpl( wsProject, logger, classpath );
            compiler.setOutputFolder( wsProject.getProject().getFolder( "tmp" ) );
            compiler.addWebService( jws );
            compilerList.add(compiler);
        }

        return compilerList.toArray(new WebServiceCompilerImpl[compilerList.size()]);
    }

    /**
     * An invalid service yields null without logging here, whereas getFirstServiceURI logs the
     * exception before returning null.
     */
    public static WebServiceCompiler forWsdlOnly(ICompilationUnit unit) throws WebServicesException {
        try {
            JwsFactory factory = new JwsFactory(unit);
            IFile file = factory.getTypeFile();
            IJavaProject javaProject = JavaCore.create(file.getProject());
            WebServiceCompilerImpl compiler = new WebServiceCompilerImpl(new WebServiceProject(javaProject), new JwsLogger(), buildClassPath(javaProject));
            // Output goes to the folder that holds the service source file rather than to tmp.
            compiler.setOutputFolder(file.getParent());
            compiler.setWsdlOnly(true);
            compiler.addWebService(factory.createJws());
            return compiler;
        } catch (InvalidWebServiceException e) {
            return null; 
        }
    }

    public static String getFirstServiceURI(ICompilationUnit unit) throws WebServicesException {
        try {
            JwsFactory factory = new JwsFactory(unit);
            IFile file = factory.getTypeFile();
            IJavaProject javaProject = JavaCore.create(file.getProject());
            WebServiceCompilerImpl compiler = new WebServiceCompilerImpl(new WebServiceProject(javaProject), new JwsLogger(), buildClassPath(javaProject));
            return compiler.getFirstServiceUri(factory.createJws());
        } catch (InvalidWebServiceException e) {
            LoggingService.logException(WebServicesCorePlugin.getDefault(), e);
            return null;
        }
    }

    private static String [] buildClassPath( IJavaProject jp ) throws WebServicesException {
        try{
            // JRF jars from the WebLogic runtime come first, then the project class path
            WlsRuntimeClassLoader runtimeLoader = jp.getProject().getAdapter(WlsRuntimeClassLoader.class);
            Collection<String> paths = new ArrayList<String>();
            assert(runtimeLoader != null);

            // Each JRF JAR URL is turned into a canonical file-system path, so the class path
            // lists absolute plain paths ahead of the project entries.
            for(URL url:runtimeLoader.getURLs(JRF_JAR_SET)) {
                String path = new File(url.toURI()).getCanonicalPath();
                paths.add(path);

            }
            
            paths.addAll(ClassPathBuilder.buildClassPath(jp));

            return paths.toArray(new String[paths.size()]);
        }
        catch(Exception e) {
            // Any failure, such as a missing runtime loader or a URL that is not a file URI, is
            // rethrown as WebServicesException.
            throw new WebServicesException(e);
        }
    }
}
