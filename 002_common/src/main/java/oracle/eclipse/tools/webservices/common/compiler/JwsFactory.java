/*
 * Turns a Java compilation unit into the JAM class model and source file that Jws needs. The
 * constructor does all the work. It takes the unit's primary type and looks up its declaration
 * through the Eclipse APT environment. It then maps that declaration's source position back to an
 * existing workspace file. Finally it loads the class through a JAM service whose class builder is
 * WlwMirrorClassBuilder over the same environment and project. createJws and getTypeFile only hand
 * out those results, so each factory reflects the unit as it was at construction.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import org.apache.xmlbeans.impl.jam.JClass;
import org.apache.xmlbeans.impl.jam.JamClassLoader;
import org.apache.xmlbeans.impl.jam.JamService;
import org.apache.xmlbeans.impl.jam.JamServiceFactory;
import org.apache.xmlbeans.impl.jam.JamServiceParams;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.util.SourcePosition;

import java.io.IOException;

import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.apt.core.env.EnvironmentFactory;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;

public final class JwsFactory {

    private JClass jclass;
    private IFile mirrorTypeFile;

    public JwsFactory(ICompilationUnit unit) throws WebServicesException, InvalidWebServiceException {

        // create IType ==> TypeDeclaration ==> JClass
        IType type = unit.findPrimaryType();
        IJavaProject javaProject = unit.getJavaProject();

        // A unit with no primary type, or whose type the APT environment cannot resolve, is
        // reported as a Java error that names the unit.
        if (type == null)
            throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception(unit.getElementName());

        AnnotationProcessorEnvironment env = EnvironmentFactory.getEnvironment(unit, javaProject);
        TypeDeclaration mirrorType = env.getTypeDeclaration(type.getFullyQualifiedName());

        if (mirrorType == null)
            throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception(unit.getElementName());

        // A declaration whose source has no matching workspace file is rejected as NO_FILE, so
        // every Jws built here carries a non-null file.
        mirrorTypeFile = findFile(mirrorType);
        if (mirrorTypeFile == null)
            throw InvalidWebServiceException.InvalidServiceReason.NO_FILE.exception(mirrorType.getQualifiedName());

        try {
            JamServiceFactory jsf = JamServiceFactory.getInstance();
            JamServiceParams params = jsf.createServiceParams();
            // The builder is created over the same APT environment and Java project used for the
            // lookup above, and it is the only class builder added to the JAM parameters.
            WlwMirrorClassBuilder builder = new WlwMirrorClassBuilder(env, javaProject);
            params.addClassBuilder(builder);

            JamService js = jsf.createService(params);
            JamClassLoader jcl = js.getClassLoader();
            jclass = jcl.loadClass(mirrorType.getQualifiedName());

        } catch (IOException e) {
            // I/O failures while creating the JAM service or loading the class are wrapped, so
            // callers see only WebServicesException.
            throw new WebServicesException(e);
        }
    }

    public IFile getTypeFile() {
        return mirrorTypeFile;
    }

    public Jws createJws() {
        return new Jws(jclass, mirrorTypeFile);
    }

    private static IFile findFile(TypeDeclaration type) {

        SourcePosition pos = type.getPosition();
        if (pos == null || pos.file() == null)
            return null;

        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IPath typeFileLocation = new Path(pos.file().getAbsolutePath());

        //first see if this file is already known to Eclipse
        IFile[] typeFiles = workspaceRoot.findFilesForLocation(typeFileLocation);
        // One location can map to several workspace handles, for example through linked resources;
        // the first one that exists is chosen, and if none exists the result is null.
        if (typeFiles.length == 0)
            return null;

        for (IFile f : typeFiles) {
            if (f.exists())
                return f;
        }

        return null;
    }
}
