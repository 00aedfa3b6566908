/*
 * Builds XMLBeans JAM class models from apt mirror type declarations in an Eclipse Java project.
 * build turns a package and class name into a TypeDeclaration through the annotation processor
 * environment, or checks the project's WlsRuntimeClassLoader when that fails, then creates an
 * MClass with the declaration as its artifact and this object as its populator. populate later
 * reads that artifact and fills in modifiers, interfaces, fields, methods, constructors, nested
 * types, source positions, annotations and doc comments. For interfaces annotated with
 * @WebService, a source file is read from the jar that Jws.findCowFile returns and parsed with
 * JDT, so that method parameter names come from that source. init must run before annotations are
 * populated, because their value types are loaded through the stored element context.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import org.apache.xmlbeans.impl.jam.JClass;
import org.apache.xmlbeans.impl.jam.internal.elements.ElementContext;
import org.apache.xmlbeans.impl.jam.mutable.MAnnotatedElement;
import org.apache.xmlbeans.impl.jam.mutable.MAnnotation;
import org.apache.xmlbeans.impl.jam.mutable.MClass;
import org.apache.xmlbeans.impl.jam.mutable.MComment;
import org.apache.xmlbeans.impl.jam.mutable.MConstructor;
import org.apache.xmlbeans.impl.jam.mutable.MElement;
import org.apache.xmlbeans.impl.jam.mutable.MField;
import org.apache.xmlbeans.impl.jam.mutable.MInvokable;
import org.apache.xmlbeans.impl.jam.mutable.MMethod;
import org.apache.xmlbeans.impl.jam.mutable.MParameter;
import org.apache.xmlbeans.impl.jam.mutable.MSourcePosition;
import org.apache.xmlbeans.impl.jam.provider.JamClassBuilder;
import org.apache.xmlbeans.impl.jam.provider.JamClassPopulator;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.EnumConstantDeclaration;
import com.sun.mirror.declaration.EnumDeclaration;
import com.sun.mirror.declaration.ExecutableDeclaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.AnnotationType;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;
import com.sun.mirror.util.SourcePosition;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.jws.WebService;

import oracle.eclipse.tools.common.util.jdt.ClassUtil;
import oracle.eclipse.tools.common.util.jdt.ParameterizedTypeUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.WlsRuntimeClassLoader;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.model.reader.ASTMethod;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.apt.core.internal.declaration.TypeDeclarationImpl;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * Serves as both the JAM class builder and the populator it registers, so JAM's later populate
 * call comes back to this object.
 */
public class WlwMirrorClassBuilder extends JamClassBuilder implements JamClassPopulator {

	private IJavaProject _project;
	private AnnotationProcessorEnvironment _env;
	 /**
	  * Null until init runs; populateAnnotation needs its class loader to resolve annotation value
	  * types.
	  */
	 private ElementContext _ctx;

	public WlwMirrorClassBuilder(AnnotationProcessorEnvironment env,
			IJavaProject project) {
		_project = project;
		_env = env;
	}

	@Override
	public void init(ElementContext ctx) {
		super.init(ctx);
		_ctx = ctx;
	}

	@Override
	public MClass build(String pkgName, String className) {
		// Example: package "a.b" and class "C" give "a.b.C". A blank package leaves just "C".
		String fqname = className;
		if (pkgName.trim().length() > 0)
			fqname = pkgName + '.' + className;

		// Type arguments are removed through ParameterizedTypeUtil so the lookup below uses the
		// generic type's name.
		if ( ParameterizedTypeUtil.isParameterizedType( fqname )) {
			fqname = ParameterizedTypeUtil.getGenericType( fqname );
		}
		
		// Only look up the type declaration when the name is a valid Java type name.
		TypeDeclaration td = null;
		IStatus status = JavaConventions.validateJavaTypeName( fqname );
		// Names that fail validation with ERROR severity are never looked up, so td stays null and
		// the class-loader check decides the result.
		if ( status.isOK() || status.getSeverity() <= IStatus.WARNING ){
			td = getEnv().getTypeDeclaration(fqname);
		}
		
		// When td is null but the class loader can load the name, building goes on with a null
		// artifact. populate then returns at once, so the MClass gets no members.
		if (td == null) {// if can't be found, check the project classloader
			WlsRuntimeClassLoader cl = _project.getAdapter(WlsRuntimeClassLoader.class);
			if (cl == null)
				return null;
			try {
				cl.loadClass(fqname);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		// td may be null here, so overrides of getImportSpecs must accept null.
		String[] importSpecs = getImportSpecs(td);
		MClass out = createClassToBuild(pkgName, className, importSpecs, this);
		out.setArtifact(td);
		return out;
	}
	
	/**
	 * Hook for subclasses. The base version supplies no import specs.
	 */
	protected String[] getImportSpecs( TypeDeclaration td ){
		return new String[0];
	}
	
	@Override
	public void populate(MClass dest) {
		ASTNode rootASTNode = null;
		// The artifact is set either by build or by the nested-type loop below, just before the
		// recursive call.
		TypeDeclaration td = (TypeDeclaration) dest.getArtifact();
		if (td == null)
			return;

		dest.setModifiers(mirrorModifiers2ReflectionModifiers(td));
		dest.setIsInterface(td instanceof InterfaceDeclaration);
		dest.setIsEnumType(td instanceof EnumDeclaration);

		// Only @WebService interfaces get source parsing. If the lookup throws, the exception is
		// logged and rootASTNode stays null, so parameter names fall back to the mirror's names.
		if (dest.isInterface() && td.getAnnotation(WebService.class) != null) {
			// Get real source for CIW SEI to extract parameter names for web service methods.
			String seiName = td.getQualifiedName();
			try {
				rootASTNode = getASTNodeForCOWSrc(_project, seiName);
			} catch (CoreException ce) {
				LoggingService.logException(WebServicesCorePlugin.getDefault(), ce);
			}
		}
		Collection<InterfaceType> interfaces = td.getSuperinterfaces();
		if (interfaces != null) {
			Iterator<InterfaceType> it = interfaces.iterator();
			while (it.hasNext()) {
				dest.addInterface(getJamTypeName(it.next()));
			}
		}

		Collection<FieldDeclaration> fields = td.getFields();
		if (fields != null) {
			Iterator<FieldDeclaration> it = fields.iterator();
			while (it.hasNext()) {
				FieldDeclaration f = it.next();
				populate(dest.addNewField(), f);
			}
		}

		Collection<? extends MethodDeclaration> methods = td.getMethods();
		if (methods != null) {
			Iterator<? extends MethodDeclaration> it = methods.iterator();
			while (it.hasNext()) {
				MethodDeclaration md = it.next();
				// The interface flag is passed so that interface methods are marked public.
				populate(dest.addNewMethod(), md, dest.isInterface(),
						rootASTNode);
			}
		}

		if (td instanceof ClassDeclaration) {
			ClassDeclaration cd = (ClassDeclaration) td;
			ClassType superclass = cd.getSuperclass();
			if (superclass != null)
				dest.setSuperclass(getJamTypeName(superclass));

			Collection<ConstructorDeclaration> ctors = cd.getConstructors();
			if (ctors != null) {
				Iterator<ConstructorDeclaration> it = ctors.iterator();
				while (it.hasNext()) {
					populate(dest.addNewConstructor(), it.next());
				}
			}
		}

		Collection<TypeDeclaration> nestedTypes = td.getNestedTypes();
		if (nestedTypes != null) {
			Iterator<TypeDeclaration> it = nestedTypes.iterator();
			while (it.hasNext()) {
				TypeDeclaration td2 = it.next();
				// Each nested type gets its artifact before the recursive populate, which reads it
				// and would otherwise return with nothing filled.
				MClass inner = dest.addNewInnerClass(td2.getSimpleName());
				inner.setArtifact(td2);
				populate(inner);
			}
		}

		// Position, annotations and comment are added after the members, for the type itself.
		addSourcePosition(dest, td);
		addAnnotations(dest, td);
		addComments(dest, td);
	}

	/**
	 * No JDT node is passed, so constructor parameters keep the names the mirror reports.
	 */
	private void populate(MConstructor dest, ConstructorDeclaration cd) {
		dest.setModifiers(mirrorModifiers2ReflectionModifiers(cd));
		addThrows(dest, cd);
		addParams(dest, cd, null);
		addSourcePosition(dest, cd);
		addAnnotations(dest, cd);
		addComments(dest, cd);
	}

	private void populate(MMethod dest, MethodDeclaration md,
			boolean isInterface, ASTNode rootASTNode) {
		dest.setSimpleName(md.getSimpleName());
		int modifiers = mirrorModifiers2ReflectionModifiers(md);
		// Interface methods are implicitly public. Example: an interface method with no declared
		// modifiers ends up with just Modifier.PUBLIC (1), because the ABSTRACT flag is also
		// dropped for interface methods.
		if (isInterface)
			modifiers |= java.lang.reflect.Modifier.PUBLIC;

		dest.setModifiers(modifiers);
		dest.setReturnType(getMethodReturnTypeName(md));

		org.eclipse.jdt.core.dom.MethodDeclaration jdtMeth = null;

		// Only the first top-level type of the parsed source is searched for the matching method.
		if (rootASTNode instanceof CompilationUnit) {
			CompilationUnit cu = (CompilationUnit) rootASTNode;
			List list = cu.types();
			if (list.size() >= 1 && list.get(0) instanceof org.eclipse.jdt.core.dom.TypeDeclaration) {
				org.eclipse.jdt.core.dom.TypeDeclaration td = (org.eclipse.jdt.core.dom.TypeDeclaration) list.get(0);

				// The parameter types are rendered with getParameterTypeName so they use the same
				// JAM type names as the parameters added below.
				Collection<ParameterDeclaration> params = md.getParameters();
				List<String>paramTypes = new ArrayList<String>();

				// convert the com.sun.mirror (apt) method declaration into something JDT ASTNode acceptable: ASTMethod
				if (params != null) {
					for (ParameterDeclaration pd: params) {
						paramTypes.add( getParameterTypeName( pd ));
					}
				}
				// match by return type, name and parameter types, since no bindings are resolved
				ASTMethod astMeth = new ASTMethod(
						dest.getReturnType().getQualifiedName(),
						dest.getSimpleName(),
						paramTypes);

				// Matching uses return type, name and parameter type names. If nothing matches,
				// jdtMeth stays null and addParams uses the mirror's names.
				jdtMeth = astMeth.findFirstMethodDeclaration(td);
			}
		}

		addThrows(dest, md);
		addParams(dest, md, jdtMeth);
		addSourcePosition(dest, md);
		addAnnotations(dest, md);
		addComments(dest, md);
	}

	private void populate(MField dest, FieldDeclaration fd) {
		dest.setSimpleName(fd.getSimpleName());
		dest.setType(getFieldTypeName(fd));
		dest.setModifiers(mirrorModifiers2ReflectionModifiers(fd));
		addSourcePosition(dest, fd);
		addAnnotations(dest, fd);
		addComments(dest, fd);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void populateAnnotation(MAnnotation dest, AnnotationMirror am) {
		// Starts from the explicitly written element values and then adds each missing element's
		// default, so JAM sees every element.
		Map<AnnotationTypeElementDeclaration, AnnotationValue> annMap = am
				.getElementValues();
		AnnotationTypeDeclaration annoDecl = am.getAnnotationType()
				.getDeclaration();
		Collection<AnnotationTypeElementDeclaration> methods = annoDecl
				.getMethods();
		// The copy is made only when some declared elements were left unset. The map from
		// getElementValues itself is left unchanged.
		if (methods.size() > annMap.size()) {
			annMap = new HashMap<AnnotationTypeElementDeclaration, AnnotationValue>(
					annMap);
			for (AnnotationTypeElementDeclaration method : methods) {
				if (!annMap.containsKey(method)) {
					// Elements without a default put null here, and the loop below skips them.
					annMap.put(method, method.getDefaultValue());
				}
			}
		}

		Iterator<AnnotationTypeElementDeclaration> it = annMap.keySet()
				.iterator();
		while (it.hasNext()) {
			AnnotationTypeElementDeclaration key = it.next();
			AnnotationValue val = annMap.get(key);
			TypeMirror returnType = key.getReturnType();
			// Entries with no value or no element type are skipped, not written as null.
			if (val == null || returnType == null)
				continue;

			// Array-typed elements are split by component type: nested annotations, enum
			// constants, or plain values collected into an Object array.
			if (returnType instanceof ArrayType) {
				ArrayType at = (ArrayType) returnType;
				TypeMirror ct = at.getComponentType();
				if (ct instanceof AnnotationType) {
					Collection values = (Collection) val.getValue();
					// The nested array is sized from the value count, and i keeps each
					// AnnotationValue paired with its slot while each slot is filled recursively.
					MAnnotation[] nested = dest.createNestedValueArray(
							key.getSimpleName(), ct.toString(), values.size());
					int i = 0;
					Iterator vals = values.iterator();
					while (vals.hasNext()) {
						AnnotationValue val2 = (AnnotationValue) vals.next();
						AnnotationMirror am2 = (AnnotationMirror) val2
								.getValue();
						populateAnnotation(nested[i], am2);
						i++;
					}
				} else if (ct instanceof EnumDeclaration) {
					Collection c = (Collection) val.getValue();
					Iterator vals = c.iterator();
					Object[] oa = new Object[c.size()];
					int i = 0;
					while (vals.hasNext()) {
						AnnotationValue av2 = (AnnotationValue) vals.next();
						EnumConstantDeclaration ecd = (EnumConstantDeclaration) av2
								.getValue();
						// Enum constants are stored by simple name, not as constant objects.
						oa[i] = ecd.getSimpleName();
						i++;
					}
					// The array type's name is resolved through the element context loader, which
					// is why init must come first.
					JClass jclass = _ctx.getClassLoader().loadClass(
							returnType.toString());
					dest.setSimpleValue(key.getSimpleName(), oa, jclass);
				} else {
					Collection c = (Collection) val.getValue();
					Iterator vals = c.iterator();
					Object[] oa = new Object[c.size()];
					int i = 0;
					while (vals.hasNext()) {
						AnnotationValue av2 = (AnnotationValue) vals.next();
						// Plain values such as strings and primitives are copied as the mirror
						// returns them.
						oa[i] = av2.getValue();
						i++;
					}

					JClass jclass =_ctx.getClassLoader().loadClass(returnType.toString());
					dest.setSimpleValue(key.getSimpleName(), oa, jclass);
				}
			} else if (returnType instanceof AnnotationType) {
				// A single nested annotation is filled recursively, like each slot of the array
				// branch.
				MAnnotation nested = dest.createNestedValue(key.getSimpleName(),
						returnType.toString());
				AnnotationMirror am2 = (AnnotationMirror) val.getValue();
				populateAnnotation(nested, am2);
			} else if (returnType instanceof EnumDeclaration) {
				JClass jclass = _ctx.getClassLoader().loadClass(
						returnType.toString());
				EnumConstantDeclaration ecd = (EnumConstantDeclaration) val
						.getValue();
				// A single enum constant is stored by simple name, in the same form as the array
				// branch.
				dest.setSimpleValue(key.getSimpleName(), ecd.getSimpleName(),
						jclass);
			} else {
				// The remaining cases pass the raw value together with its resolved JAM type.
				JClass jclass = _ctx.getClassLoader().loadClass(
						returnType.toString());
				dest.setSimpleValue(key.getSimpleName(), val.getValue(), jclass);
			}
		}
	}

	/**
	 * Each annotation is found or created by its qualified type name and then filled from the
	 * mirror.
	 */
	private void addAnnotations(MAnnotatedElement dest, Declaration d) {
		Collection<AnnotationMirror> anns = d.getAnnotationMirrors();
		Iterator<AnnotationMirror> it = anns.iterator();
		while (it.hasNext()) {
			AnnotationMirror am = it.next();
			AnnotationTypeDeclaration atd = am.getAnnotationType()
					.getDeclaration();
			MAnnotation ann = dest.findOrCreateAnnotation(atd
					.getQualifiedName());
			populateAnnotation(ann, am);
		}
	}

	/**
	 * Parameters are added in declaration order. When a JDT method is given, its parameters are
	 * read by the same index i, so the two lists are matched by position.
	 */
	private void addParams(MInvokable dest, ExecutableDeclaration ed,
			org.eclipse.jdt.core.dom.MethodDeclaration jdtMeth) {

		Collection<ParameterDeclaration> params = ed.getParameters();
		List jdtMethParams = null;
		if (jdtMeth != null)
			jdtMethParams = jdtMeth.parameters();

		if (params != null) {
			Iterator<ParameterDeclaration> it = params.iterator();
			int i = 0; // needed for AST iteration;
			while (it.hasNext()) {
				MParameter p = dest.addNewParameter();
				ParameterDeclaration pd = it.next();
				p.setSimpleName(pd.getSimpleName());
				if (jdtMeth != null) {
					Object jdtParam = jdtMethParams.get(i);
					assert (jdtParam instanceof SingleVariableDeclaration);

					SingleVariableDeclaration svd = (SingleVariableDeclaration) jdtParam;
					// The source identifier replaces the mirror's simple name set a few lines
					// above.
					p.setSimpleName(svd.getName().getIdentifier());
				}

				// The type always comes from the mirror, even when the name comes from the source.
				p.setType(getParameterTypeName(pd));

				addAnnotations(p, pd);
				++i;
			}
		}
	}

	/**
	 * Each thrown type is recorded by its toString form, in the order the mirror returns them.
	 */
	private void addThrows(MInvokable dest, ExecutableDeclaration ed) {
		Collection<ReferenceType> exceptions = ed.getThrownTypes();
		if (exceptions != null) {
			Iterator<ReferenceType> it = exceptions.iterator();
			while (it.hasNext()) {
				dest.addException(it.next().toString());
			}
		}
	}

	/**
	 * Returns an empty string when the mirror has no return type.
	 */
	protected String getMethodReturnTypeName(MethodDeclaration md) {
		TypeMirror tm = md.getReturnType();
		if (tm != null)
			return getJamTypeName(tm);
		else
			return ""; //$NON-NLS-1$
	}

	/**
	 * Same fallback as the return-type helper: an empty string when the field has no type mirror.
	 */
	protected String getFieldTypeName(FieldDeclaration fd) {
		TypeMirror tm = fd.getType();
		if (tm != null)
			return getJamTypeName(tm);
		else
			return ""; //$NON-NLS-1$
	}

	/**
	 * Also used by populate to build the type list for source method matching, so both sides share
	 * one naming scheme.
	 */
	protected String getParameterTypeName(ParameterDeclaration pd) {
		TypeMirror tm = pd.getType();
		if (tm != null)
			return getJamTypeName(tm);
		else
			return ""; //$NON-NLS-1$
	}

	/**
	 * Copies line, column and file URI when the mirror has a position. Otherwise a binary type
	 * gets a jar URI built from its containing resource. Example: a jar at file:/x/lib.jar and
	 * type a.b.C give jar:file:/x/lib.jar!/a/b/C.java.
	 */
	private final void addSourcePosition(MElement dest, Declaration d) {
		SourcePosition sp = d.getPosition();
		if (sp == null) {
			TypeDeclarationImpl decl;
			if ( d instanceof TypeDeclarationImpl ){
				decl = (TypeDeclarationImpl) d;
				String qualifiedName = decl.getQualifiedName();
				IType itype = ClassUtil.getType( qualifiedName,  _project.getProject());
				if ( itype.exists() && itype.isBinary() ){
					IResource rsrc = itype.getResource();		// resource of the containing jar
					MSourcePosition msp = dest.createSourcePosition();
					// If the binary type has no resource, the source position is created but left
					// without a URI.
					if ( rsrc != null ){
						try {
								msp.setSourceURI( new URL("jar:" + rsrc.getLocationURI() + "!/" + qualifiedName.replace( '.', '/' ) + ".java" ).toURI());	//$NON-NLS-1$ //$NON-NLS-2$
							} catch (MalformedURLException e) {
								LoggingService.logException( WebServicesCorePlugin.getDefault(), e);
							} catch (URISyntaxException e) {
								LoggingService.logException( WebServicesCorePlugin.getDefault(), e);
							}
					}
				}
			}
		} else {
			MSourcePosition msp = dest.createSourcePosition();
			msp.setColumn(sp.column());
			msp.setLine(sp.line());
			msp.setSourceURI(sp.file().toURI());
		}
	}

	/**
	 * Every element gets a comment object. Its text is whatever getDocComment returns, including
	 * null.
	 */
	private static final void addComments(MAnnotatedElement dest, Declaration d) {
		MComment c = dest.createComment();
		c.setText(d.getDocComment());
	}

	/**
	 * Resolves a mirror type to the name JAM expects. Arrays are peeled to their component;
	 * declared types lose type arguments, keep any array suffix, take the declaration's qualified
	 * name, and member types get '$' at the last dot. Example: a.b.Outer.Inner[] becomes
	 * a.b.Outer$Inner[].
	 */
	public static final String getJamTypeName(TypeMirror tm) {
		String typeName = tm.toString();
		TypeMirror componentType = tm;
		while (componentType instanceof ArrayType) {
			componentType = ((ArrayType) componentType).getComponentType();
		}
	
		if (componentType instanceof DeclaredType) {
				DeclaredType declaredType = (DeclaredType) componentType;
				DeclaredType containingType = declaredType.getContainingType();
				TypeDeclaration typeDecl = declaredType.getDeclaration();
				typeName = ParameterizedTypeUtil.getGenericType( typeName );
	
				// A suffix such as "[][]" is carried over, because the declaration's qualified
				// name has no array brackets.
				int bracketIndex = typeName.indexOf("[]"); //$NON-NLS-1$
				String suffix = ""; //$NON-NLS-1$
				if (bracketIndex > 0) {
					suffix = typeName.substring(bracketIndex);
				}
				// When the declaration is null, the generic-stripped string is kept as the name.
				if (typeDecl != null) {// get fully qualified name - this
										// can be null for a declaredType
										// outside a declaration context
					typeName = typeDecl.getQualifiedName() + suffix;
				}
	
				if (containingType != null) // this type is imbedded
				{
					// Only the last dot is replaced. Example: a.Outer.Mid.Inner becomes
					// a.Outer.Mid$Inner.
					int index = typeName.lastIndexOf('.');
					if (index >= 0)
						typeName = typeName.substring(0, index) + '$'
								+ typeName.substring(index + 1);
				}
		}
		return typeName;
	}
	
	/**
	 * Adds the java.lang.reflect flag bit for each mirror modifier. Each modifier appears once in
	 * the set, so adding acts like OR. Example: public static final gives 1+8+16 = 25.
	 */
	public static final int mirrorModifiers2ReflectionModifiers(
			Declaration d) {
		int mods = 0;
		Iterator<Modifier> it = d.getModifiers().iterator();
		while (it.hasNext()) {
			Modifier m = it.next();
			switch (m) {
			case ABSTRACT:
				// The abstract flag is left out for interface methods.
				if (!isMethodInInterface(d))
					mods += java.lang.reflect.Modifier.ABSTRACT;
				break;
			case FINAL:
				mods += java.lang.reflect.Modifier.FINAL;
				break;
			case NATIVE:
				mods += java.lang.reflect.Modifier.NATIVE;
				break;
			case PRIVATE:
				mods += java.lang.reflect.Modifier.PRIVATE;
				break;
			case PROTECTED:
				mods += java.lang.reflect.Modifier.PROTECTED;
				break;
			case PUBLIC:
				mods += java.lang.reflect.Modifier.PUBLIC;
				break;
			case STATIC:
				mods += java.lang.reflect.Modifier.STATIC;
				break;
			case STRICTFP:
				mods += java.lang.reflect.Modifier.STRICT;
				break;
			case SYNCHRONIZED:
				mods += java.lang.reflect.Modifier.SYNCHRONIZED;
				break;
			case TRANSIENT:
				mods += java.lang.reflect.Modifier.TRANSIENT;
				break;
			case VOLATILE:
				mods += java.lang.reflect.Modifier.VOLATILE;
				break;
			// Modifiers with no case here add no bits.
			default:
				break;
			}
		}
		// Interface declarations also get the INTERFACE bit, as reflection reports for interfaces.
		if (d instanceof InterfaceDeclaration)
			mods += java.lang.reflect.Modifier.INTERFACE;

		return mods;
	}

	/**
	 * Methods in interfaces can show up as abstract; this routine lets
	 * callers skip the abstract flag for them.
	 *
	 * @return true iff d is a method declaration of a method in an interface
	 */
	private static final boolean isMethodInInterface(Declaration d) {
		return d instanceof MethodDeclaration
				&& ((MethodDeclaration) d).getDeclaringType() instanceof InterfaceDeclaration;
	}

	protected final AnnotationProcessorEnvironment getEnv() {
		return _env;
	}

	/**
	 * Returns null when no jar is found. An IOException while reading is rethrown as a
	 * CoreException, and the jar is always closed, with close failures ignored.
	 */
	private static ASTNode getASTNodeForCOWSrc(IJavaProject javaProj, String seiName) throws CoreException {
		IFile cowFile = Jws.findCowFile(javaProj, seiName);
		if (cowFile == null) return null;

		JarFile jf = null;
		try {
			jf = new JarFile(new File(cowFile.getLocation().toOSString()));
			return getSourceInfoFromJar(jf, seiName);
		} catch (IOException iox) {
			throw new CoreException(new Status(
					IStatus.ERROR, "oracle.eclipse.tools.webservices", -1, //$NON-NLS-1$
					"Exception occurred trying to obtain ASTNode from CIW source", iox)); //$NON-NLS-1$
		} finally {
			if (jf != null) {
				// Just try, ignore failure.
				try {
					jf.close();
				}
				catch (Exception wetried) {}
			}
		}
	}

	/**
	 * Scans every entry. The path without ".java", with slashes turned to dots, is compared to the
	 * interface name; for example "a/b/Svc.java" becomes "a.b.Svc". Scanning continues after a
	 * match, so the last matching entry wins.
	 */
	private static ASTNode getSourceInfoFromJar(JarFile jf, String sei) throws IOException {
		ASTNode node = null;
		for (Enumeration<JarEntry> files = jf.entries(); files.hasMoreElements();) {
			JarEntry entry = files.nextElement();
			String entryName = entry.getName();
			if (entryName.endsWith(".java")) { // $NON-NLS-1$
				int lastDot = entryName.lastIndexOf('.');
				assert(lastDot != -1);
				String compareEntry = entryName.substring(0, lastDot).replace("/", "."); // $NON-NLS-1$ //$NON-NLS-2$
				if (compareEntry.equals(sei)) {
					InputStream in = null;
					try {
						in = jf.getInputStream(entry);
						// The stream is closed in the finally block even if reading or parsing
						// fails.
						node = getASTNodeFromInputStream(in);
					} finally {
						if (in != null)
							in.close();
					}
				}
			}
		}
		return node;
	}

	/**
	 * Reads the whole stream as UTF-8, one character at a time. An empty stream returns null;
	 * otherwise the text is parsed at JLS3 without bindings, and the root (the compilation unit)
	 * is returned.
	 */
	private static ASTNode getASTNodeFromInputStream(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		StringBuffer buf = new StringBuffer();

		// grab the java source
		int num = 1;
		while (num >= 0) {
			char[] myChars = new char[1];
			num = in.read(myChars);
			if (num == -1)
				break;
			else
				buf.append(myChars[0]);
		}
		if (buf.length() > 0) {
			char[] dst = new char[buf.length()];
			buf.getChars(0, buf.length(), dst, 0);
			ASTParser parser = ASTParser.newParser(AST.JLS3);
			parser.setResolveBindings(false);
			parser.setSource(dst);
			ASTNode node = parser.createAST(null);
			return node.getRoot();
		}
		return null;
	}
}
