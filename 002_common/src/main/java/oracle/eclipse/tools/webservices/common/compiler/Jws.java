/*
 * Adapts a JAM class model and its workspace source file to the WebLogic JwsInfo interface, so the
 * web-service compiler can treat it as a JAX-WS service. Ports, output encoding, include schemas
 * and the XML bean JAR are all reported as empty or null. The one derived value is the cow
 * resource. getCowReader asks getCowFile, which reads the endpointInterface of the
 * javax.jws.WebService annotation, finds that type in the file's Java project, and accepts it only
 * when it comes from a JAR that is a workspace file. The generate-WSDL and generate-descriptor
 * flags are plain state set by callers, and both start false.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import org.apache.xmlbeans.impl.jam.JAnnotation;
import org.apache.xmlbeans.impl.jam.JClass;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import weblogic.wsee.WebServiceType;
import weblogic.wsee.tools.jws.build.JwsInfo;
import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.util.JamUtil;
import weblogic.wsee.util.StringUtil;
import weblogic.wsee.util.cow.CowReader;

/**
 * JWS entity for Eclipse.
 */
public class Jws implements JwsInfo {
    private JClass jclass;
    private IFile file;

    private boolean cowFileComputed = false;
    private IFile cowFile = null;

    /**
     * Set once getCowReader has run, so the reader is built at most once, and a missing cow file
     * is also remembered as a null reader.
     */
    private boolean cowReaderComputed = false;
    private CowReader cowReader = null;

    private boolean isGenerateWsdl = false;
    private boolean isGenerateDescriptors = false;

    public Jws( JClass jclass, IFile file ) {
        this.jclass = jclass;
        this.file = file;
    }

    public IFile getFile() {
        return file;
    }

    /**
     * Delegates to findCowFile with this entity's class and file; the result is null when no
     * endpoint interface is named or that type does not come from a workspace JAR.
     */
    public IFile getCowFile() {
        if( !cowFileComputed ) {
            cowFile = findCowFile( getJClass(), getFile() );
        }
        return cowFile;
    }

    public JClass getJClass() {
        return jclass;
    }

    public WebServiceType getType() {
        // Metadata only.
        return WebServiceType.JAXWS;
    }

    public boolean isGenerateWsdl() { return isGenerateWsdl; }
    public void setGenerateWsdl(boolean generateWsdl) { this.isGenerateWsdl = generateWsdl; }
    public boolean isGenerateDescriptors() { return isGenerateDescriptors; }
    public void setGenerateDescriptors(boolean generateDescriptors) { this.isGenerateDescriptors = generateDescriptors; }

    public Iterator<PortDecl> getPorts() {
        // Metadata only.
        return Collections.<PortDecl>emptyList().iterator();
    }

    public String getOutputEncoding() {
        // Metadata only.
        return null;
    }

    public File[] getIncludeSchemas() {
        // Metadata only.
        return null;
    }

    public CowReader getCowReader() {
        if( !cowReaderComputed ) {
            IFile cowFile = getCowFile();
            // Without a cow file the reader stays null, and that null answer is kept for later
            // calls because the computed flag is set either way.
            if( cowFile != null ) {
                cowReader = getCowReader( cowFile );
            }
            cowReaderComputed = true;
        }
        return cowReader;
    }

    /**
     * Resolves the cow JAR through the endpointInterface element of the WebService annotation;
     * when no interface name comes back, or JavaCore yields no Java project, the result is null.
     */
    private static IFile findCowFile(JClass jclass, IFile file) {
        JAnnotation webServiceAnno = null;
        try {
            webServiceAnno = jclass.getAnnotation("javax.jws.WebService");
        } catch (NullPointerException e) {
            // the annotation lookup can fail with a NullPointerException
            return null;
        }
        // Passing null as the override makes getValue read the element from the annotation itself.
        String endpointInterfaceName = getValue(webServiceAnno, "endpointInterface", null);
        if (endpointInterfaceName != null) {
            // The search runs in the Java project that owns the service source file, so the
            // interface must be visible on that project's build path.
            IJavaProject javaProject = JavaCore.create(file.getProject());
            if (javaProject != null) {
                IFile cowFile = findCowFile(javaProject, endpointInterfaceName);
                if (cowFile != null)
                    return cowFile;
            }
        }
        return null;
    }

    /**
     * Attempts to determine a file containing the cow resource for a given class.
     * @return the file in which the type was found, or null if the type is not found or is not in a JAR file.
     */
    public static IFile findCowFile(IJavaProject javaProject, String typeName) {
        try {
            IType type = javaProject.findType(typeName);
            if (type == null)
                return null;

            // Only a type whose package fragment root is an archive counts; a type found in a
            // source folder returns null.
            IPackageFragmentRoot pkgRoot = (IPackageFragmentRoot)type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
            if (pkgRoot == null || !pkgRoot.isArchive())
                return null;

            //is the JAR part of the workspace?
            IResource res = pkgRoot.getUnderlyingResource();
            if (res != null) {
                //JAR is internal to the workspace
                if (res.getType() == IResource.FILE)
                    return (IFile)res;
                else
                    return null;
            }

            //JAR is external; check to see if it's in the workspace
            String path = pkgRoot.getPath().toString();
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            String rootLocation = root.getLocation().toString();
            // The check is a prefix match on the segments of absolute paths: with the workspace at
            // /ws, a JAR at /ws/lib/a.jar passes and becomes /lib/a.jar (one at /ws-other/a.jar does
            // not), which root.getFile turns into a handle without checking that the file exists.
            if (!root.getLocation().isPrefixOf(pkgRoot.getPath()))
                return null;

            //JAR is in workspace; translate to workspace-relative path
            String workspaceRelative = path.substring(rootLocation.length());
            IFile cowFile = root.getFile(new Path(workspaceRelative));
            // a handle into a project that does not exist has no location
            return cowFile.getLocation() != null ? cowFile : null;

        } catch (JavaModelException e) {
            // Java model failures are logged only at debug level, and the method then falls
            // through to return null.
            LoggingService.logDebug(WebServicesCorePlugin.getDefault(), e.getLocalizedMessage());
        }
        return null;
    }

    private CowReader getCowReader( IFile cowFile ) {
        // CowReader works on java.io.File, so the workspace file is converted to its file-system
        // location first.
        return CowReader.Factory.newInstance( cowFile.getLocation().toFile() );
    }

	@Override
	public File getXmlBeanJar() {
		return null;
	}

    /**
     * Utility method for grabbing data from JAnnotations
     *
     * @param ann       Annotation
     * @param name      Value name
     * @param override  If not null, this value will be returned
     * @return Returns value as String.  Returns null if annotation or
     *         value does not exist.
     */
    private static String getValue(JAnnotation ann, String name, String override) {
        // Any non-empty override is returned unchanged, and the annotation is not consulted.
        if(!StringUtil.isEmpty(override)) {
            return override;
        } else {
            return JamUtil.getAnnotationStringValue(ann, name);
        }
    }
}
