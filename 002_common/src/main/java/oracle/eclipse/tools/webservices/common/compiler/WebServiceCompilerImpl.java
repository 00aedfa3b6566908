/*
 * Drives a WebLogic JWS compiler for a single web service project. The constructor creates one
 * build context, holding the caller's logger and classpath, and shares it between a compiler and a
 * declaration factory. Callers then set the output folder and descriptors and add services, each
 * turned into a declaration whose ports take the service name as their URI, before calling
 * compile. Compilation validates the declarations and the compiler and throws CompilationException
 * with the logger's collected messages if any check fails; otherwise it runs the compiler and
 * prunes generated schema and META-INF files from the output folder. Descriptor loading, compiler
 * validation and compilation run through accessCompiler, which temporarily swaps the context class
 * loader, three system properties and System.out/err, and restores them afterwards.
 */
package oracle.eclipse.tools.webservices.common.compiler;

import com.sun.mirror.declaration.TypeDeclaration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.weblogic.WlsRuntimeUtil;
import oracle.eclipse.tools.webservices.Messages;
import oracle.eclipse.tools.webservices.WebServiceProject;
import oracle.eclipse.tools.webservices.WebServicesCorePlugin;
import oracle.eclipse.tools.webservices.WebServicesException;
import oracle.eclipse.tools.webservices.common.runtimes.WSRuntimeImpl;
import oracle.eclipse.tools.webservices.compiler.CompilationException;
import oracle.eclipse.tools.webservices.compiler.InvalidWebServiceException;
import oracle.eclipse.tools.webservices.compiler.WebServiceCompiler;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.anttasks.JwscTask;
import weblogic.wsee.tools.jws.build.JwsCompiler;
import weblogic.wsee.tools.jws.context.JwsBuildContextImpl;
import weblogic.wsee.tools.jws.decl.WebServiceDecl;
import weblogic.wsee.tools.jws.decl.WebServiceDeclFactory;
import weblogic.wsee.tools.jws.decl.port.Port;
import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.Logger;

/**
 * A wrapper around <code>weblogic.wsee.tools.jws.build.JwsCompiler</code>.
 * 
 *
 */
public class WebServiceCompilerImpl implements WebServiceCompiler
{
	/**
	 * Supplies the context root for the declaration factory, the Java project for type lookups and
	 * the runtime path that accessCompiler needs.
	 */
	private WebServiceProject project;
	private JwsCompiler compiler;
	private WebServiceDeclFactory webServiceFactory;
	/**
	 * Holds each Jws passed to addWebService, added only after its declaration was built and
	 * registered with the compiler.
	 */
	private Collection<Jws> infos = new ArrayList<Jws>(1);
	/**
	 * May be null; the constructor and compile0 both check for null before using it directly.
	 */
	private Logger logger;  // this is the logger instance passed to the constructor

	/**
	 * Creates a new instance that can be used to compile one or more web services.
	 * 
	 * @param project the relevant owning project
	 * @param logger the logger receiving the build messages
	 * @param classpath a project classpath string array
	 */
	public WebServiceCompilerImpl(WebServiceProject project, Logger logger, String[] classpath)
	{
		// The compiler and the declaration factory below share this one context, so hasErrors sees
		// errors from both through its isInError flag.
		JwsBuildContextImpl context = new JwsBuildContextImpl();
		context.addLogger(logger);
		context.setClasspath(classpath, WSRuntimeImpl.getClassLoaderFactoryImplInstance()); // use classloader factory for our runtime
		
		this.project = project;
		this.logger = logger;
		
		// Use the logger to report only our own classpath
		if (logger != null)
			logger.log(EventLevel.DEBUG, "10.3 WSCompilerClasspath - [" + classpath.length + "]-" + Arrays.toString(classpath));

		// Fork is switched on in this Ant task before it is handed to the compiler along with the
		// context.
		JwscTask task = new JwscTask();
		task.setFork(true);
		compiler = new JwsCompiler(context, task);
		// Declarations created by this factory use the project's context root.
		webServiceFactory = new WebServiceDeclFactory(context, project.getContextRoot());
	}

	/**
	 * Builds a declaration without registering it with the compiler. A RuntimeException while
	 * reading the service becomes an InvalidWebServiceException with the JAVA_ERROR reason and the
	 * file name, and a WsBuildException is wrapped in WebServicesException.
	 */
	public WebServiceDecl createWebServiceDecl(Jws jws)
	  throws WebServicesException, InvalidWebServiceException
	{
		WebServiceDecl webService;

		try
		{
			webService = this.webServiceFactory.newInstance(jws);
		}
		catch (RuntimeException e)
		{
			throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception(jws.getFile().getName(), e);
		}
		catch (WsBuildException e)
		{
			throw new WebServicesException(e);
		}

		return webService;
	}

	/**
	 * Only the first port with a non-null URI counts, and the service name is appended unless the
	 * URI already ends with it. With service name "Svc": "/api" gives "/api/Svc", "/api/" gives
	 * "/api/Svc" and "/api/Svc" is returned unchanged. Returns null when no port has a URI.
	 */
	public String getFirstServiceUri(Jws jws)
	  throws WebServicesException, InvalidWebServiceException
	{
		WebServiceDecl webService = createWebServiceDecl(jws);

		Iterator<PortDecl> ports = webService.getPorts();

		while (ports.hasNext())
		{
			PortDecl port = ports.next();
			String uri = port.getServiceUri();

			if (uri != null)
			{
				if (uri.endsWith(webService.getServiceName()))
					return uri;

				return uri.endsWith("/") ? uri + webService.getServiceName() : uri + "/" + webService.getServiceName();
			}
		}

		return null;
	}

	/*
	 * @see
	 * oracle.eclipse.tools.webservices.compiler.WebServiceCompiler#setOutputFolder(org.eclipse.core.resources.IContainer)
	 */
	public void setOutputFolder(IContainer outputFolder)
	{
		// The container's file system location is also the root that compile later prunes.
		compiler.setOutputDir(outputFolder.getLocation().toFile());
	}

	/*
	 * @see
	 * oracle.eclipse.tools.webservices.compiler.WebServiceCompiler#setWsdlOnly(boolean)
	 */
	public void setWsdlOnly(boolean wsdlOnly)
	{
		this.compiler.setWsdlOnly(wsdlOnly);
	}

	/*
	 * @see
	 * oracle.eclipse.tools.webservices.compiler.WebServiceCompiler#setDescriptors(org.eclipse.core.resources.IFile,
	 * org.eclipse.core.resources.IFile)
	 */
	public void setDescriptors(final IFile webFile, final IFile weblogicFile)
	  throws WebServicesException, CompilationException, UnsupportedEncodingException
	{
		// Loading runs inside accessCompiler so that it sees the runtime's class loader and
		// properties. Descriptor files that do not exist are skipped without error, and an
		// IOException is wrapped.
		accessCompiler(new CompilerAccessBlock()
		{
			public void invoke() throws WebServicesException
			{
				try
				{
					if (webFile.exists())
						WebServiceCompilerImpl.this.compiler.addDescriptor(webFile.getLocation().toFile());

					if (weblogicFile.exists())
						WebServiceCompilerImpl.this.compiler.addDescriptor(weblogicFile.getLocation().toFile());
				}
				catch (IOException e)
				{
					throw new WebServicesException(e);
				}
			}
		});
	}

	/*
	 * @see
	 * oracle.eclipse.tools.webservices.compiler.WebServiceCompiler#addWebService(Jws)
	 */
	public void addWebService(Jws jws)
	  throws WebServicesException, InvalidWebServiceException
	{
		WebServiceDecl webService = null;

		try
		{
			webService = this.webServiceFactory.newInstance(jws);
		}
		catch (RuntimeException e)
		{
			throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception(jws.getFile().getName(), e);
		}
		catch (WsBuildException e)
		{
			throw new WebServicesException(e);
		}

		// The declaration is registered before the Jws is recorded, so a Jws whose declaration
		// fails to build never reaches infos.
		addWebService(webService);
		this.infos.add(jws);
	}

	/**
	 * Overwrites every port's service URI with the bare service name before registering the
	 * declaration; the cast requires each PortDecl to be a Port.
	 */
	private void addWebService(WebServiceDecl webService)
	{
		Iterator<PortDecl> iter = webService.getPorts();

		while (iter.hasNext())
		{
			PortDecl port = iter.next();

			((Port)port).setServiceUri(webService.getServiceName());
		}

		this.compiler.addWebService(webService);
	}

	/*
	 * @see
	 * oracle.eclipse.tools.webservices.compiler.WebServiceCompiler
	 */
	public boolean validateWebServices(Collection<String> typeNames)
	{
		// Validates every registered declaration whose class name is in typeNames, or all of them
		// when typeNames is null. A RuntimeException is logged at debug level and sets the result
		// to false, but the loop goes on. For example, with three services where the second fails,
		// all three are checked and false is returned.
		boolean result = true;
		List<WebServiceDecl> webServices = this.compiler.getWebServices();

		Iterator<WebServiceDecl> iter = webServices.iterator();

		while (iter.hasNext())
		{
			WebServiceDecl ws = iter.next();

			try
			{
				String qualifiedName = ws.getJClass().getQualifiedName();

				if ((typeNames == null) || (typeNames.contains(qualifiedName)))
				{
					ws.validate();

					try
					{
						IType type = this.project.getJavaProject().findType(qualifiedName);

						if (type == null)
							continue;
					}
					catch (JavaModelException jme)
					{
						// A lookup failure is only logged and does not change the result.
						LoggingService.logException(WebServicesCorePlugin.getDefault(), jme);
					}
				}
			}
			catch (RuntimeException e)
			{
				LoggingService.logDebug(WebServicesCorePlugin.getDefault(), e.getLocalizedMessage());

				result = false;
			}
		}

		return result;
	}

	/*
	 * @see
	 * oracle.eclipse.tools.webservices.compiler.WebServiceCompiler#validateCompiler()
	 */
	public void validateCompiler()
	  throws WebServicesException
	{
		try
		{
			// Runs the compiler-wide checks, unlike validateWebServices, which checks each
			// declaration; compile0 calls this inside accessCompiler.
			this.compiler.validate();
		}
		catch (WsBuildException e)
		{
			throw new WebServicesException(e);
		}
	}

	/* (non-Javadoc)
	 * @see oracle.eclipse.tools.webservices.compiler.WebServiceCompiler#hasErrors()
	 */
	@Override
	public boolean hasErrors()
	{
		// Returns the sticky error flag of the shared build context rather than running a new
		// check.
		return this.compiler.getJwsBuildContext().isInError();
	}

	/*
	 * @see
	 * oracle.eclipse.tools.webservices.compiler.WebServiceCompiler#compile()
	 */
	public void compile()
	  throws WebServicesException, CompilationException
	{
		try
		{
			compile0();
		}
		catch (UnsupportedEncodingException e)
		{
			// swallowed; the output is cleaned up below
		}
		finally
		{
			// The finally block runs whether compile0 succeeds or throws. It removes the schema
			// directory and then, in WSDL-only mode, all of META-INF, or otherwise just the two
			// binding files; delete ignores paths that are absent.
			File outputDir = this.compiler.getOutputDir();
			File schemaDir = new File(outputDir, "schemacom_bea_xml");

			delete(schemaDir);

			if (this.compiler.isWsdlOnly())
			{
				File infDir = new File(outputDir, "META-INF");

				delete(infDir);
			}
			else
			{
				delete(new File(outputDir, "META-INF/binding-file.ser"));
				delete(new File(outputDir, "META-INF/binding-file.xml"));
			}
		}
	}

	private void compile0()
	  throws WebServicesException, CompilationException, UnsupportedEncodingException
	{

		boolean hasErrors = false;

		// Compiler validation runs only if every declaration passed; hasErrors then catches errors
		// that reached the context without an exception.
		if (validateWebServices(null))
		{
			accessCompiler(new CompilerAccessBlock()
			{
				public void invoke() throws WebServicesException
				{
					validateCompiler();
				}
			});

			hasErrors = hasErrors();
		}
		else
		{
			hasErrors = true;
		}

		if (hasErrors)
		{
			// Prefers the messages gathered by a JwsLogger and falls back to the generic build
			// message when the logger is another type or returns null.
			String errMsg = null;
			if (this.logger != null && this.logger instanceof JwsLogger)
				errMsg = ((JwsLogger)this.logger).getAllErrMsgs();
			
			String exceptionMsg = errMsg != null ? errMsg : Messages.web_service_compiler_error_build;
			throw new CompilationException(exceptionMsg);
		}

		// This point is reached only when no validation step reported an error.
		accessCompiler(new CompilerAccessBlock()
		{
			public void invoke() throws WebServicesException
			{
				try
				{
					WebServiceCompilerImpl.this.compiler.compile();
				}
				catch (WsBuildException e)
				{
					throw new WebServicesException(e);
				}
			}
		});
	}

	private void accessCompiler(CompilerAccessBlock block)
	  throws WebServicesException, CompilationException, UnsupportedEncodingException
	{
		String weblogicHomeKey = "weblogic.home";
		String xmlInputFactoryKey = "javax.xml.stream.XMLInputFactory";
		String xmlOutputFactoryKey = "javax.xml.stream.XMLOutputFactory";

		// The prior values are read before the try block so that the finally block can restore
		// them whatever the block throws; a null value means the property was unset.
		String weblogicHomeValue = System.getProperty(weblogicHomeKey);
		String xmlInputFactoryValue = System.getProperty(xmlInputFactoryKey);
		String xmlOutputFactoryValue = System.getProperty(xmlOutputFactoryKey);

		PrintStream outStream = System.out;
		PrintStream errStream = System.err;

		// One buffer collects both stdout and stderr in write order, while the tees still pass
		// every byte on to the original console streams.
		ByteArrayOutputStream captureBaseStream = new ByteArrayOutputStream();

		// create PrintStream instances that write to a console stream, and to a
		// captured stream
		PrintStream captureOutStream = new PrintStream(
		  new TeeOutputStream(outStream, captureBaseStream), false, Charset.defaultCharset().name());
		PrintStream captureErrStream = new PrintStream(
		  new TeeOutputStream(errStream, captureBaseStream), false, Charset.defaultCharset().name());

		Thread thread = Thread.currentThread();
		ClassLoader threadClassLoader = thread.getContextClassLoader();

		try
		{
			// point to our own web-services compiler's classloader
			thread.setContextClassLoader(this.getClass().getClassLoader());

			// The runtime path is resolved on each call. A null path throws before any property or
			// stream is changed, but after the class loader switch, which the finally block
			// undoes.
			File wlhome = WlsRuntimeUtil.getWlsRuntimePath(project.getProject());

			if (wlhome == null)
			{
				String msg = Messages.bind(Messages.no_runtime_set, project.getProject().getName()); 
				throw new CompilationException(msg);
			}

			// set required system properties and redirect writes to System.out and
			// System.err
			System.setProperty(weblogicHomeKey, new File(wlhome, "server").getAbsolutePath());
			System.setProperty(xmlInputFactoryKey, "weblogic.xml.stax.XMLStreamInputFactory");
			System.setProperty(xmlOutputFactoryKey, "weblogic.xml.stax.XMLStreamOutputFactory");

			// Output is redirected only after the properties are set, so everything the block
			// prints is captured.
			System.setOut(captureOutStream);
			System.setErr(captureErrStream);

			block.invoke();
		}
		catch (RuntimeException e)
		{
			// RuntimeException and AssertionError from the block become CompilationException,
			// while WebServicesException passes through unchanged.
			throw new CompilationException(e);
		}
		catch (AssertionError e)
		{
			throw new CompilationException(e);
		}
		finally
		{

			// restore the original System.out and System.err
			System.setOut(outStream);
			// The streams are restored before the captures are closed so that nothing writes to a
			// closed stream.
			System.setErr(errStream);

			// close the local PrintStream instances
			captureOutStream.close();
			// Closing a capture closes only the buffer side of its tee, so the real System.out and
			// System.err stay open.
			captureErrStream.close();

			// write the collected messages to the logger
			LoggingService.logDebug(WebServicesCorePlugin.getDefault(), captureBaseStream.toString(Charset.defaultCharset().name()));

			// setSystemProperty clears any property that had no value before, rather than leaving
			// the WebLogic value in place.
			thread.setContextClassLoader(threadClassLoader);
			setSystemProperty(weblogicHomeKey, weblogicHomeValue);
			setSystemProperty(xmlInputFactoryKey, xmlInputFactoryValue);
			setSystemProperty(xmlOutputFactoryKey, xmlOutputFactoryValue);
		}
	}

	/**
	 * A null value clears the key because System.setProperty does not accept null values.
	 */
	private static void setSystemProperty(String key, String value)
	{
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	/**
	 * Recurses depth-first because File.delete cannot remove a directory that is not empty. When
	 * listFiles returns null the children are skipped, and the result of each delete is ignored.
	 */
	private static void delete(File file)
	{
		if (!file.exists())
			return;

		if (file.isDirectory())
		{
			File[] children = file.listFiles();

			if (children != null)
				for (File child : children)
					delete(child);
		}

		file.delete();
	}

	/**
	 * The work that accessCompiler runs between its setup and restore steps; WebServicesException
	 * is the only checked exception it may throw.
	 */
	private interface CompilerAccessBlock
	{
		public void invoke() throws WebServicesException;
	}

	/**
	 * Validates the declarations for the given types, or all of them when types is null, and then
	 * runs compiler validation only if the context is not already in error. Exceptions are logged
	 * instead of thrown, so callers learn the outcome through hasErrors.
	 */
	public void validate(Collection<TypeDeclaration> types)
	{
		try
		{
			if (types == null)
			{
				validateWebServices(null);
			}
			else
			{
				// Converts the declarations to qualified names because validateWebServices matches
				// on name strings.
				Collection<String> typeNames = new ArrayList<String>(types.size());

				for (TypeDeclaration type : types)
				{
					typeNames.add(type.getQualifiedName());
				}

				validateWebServices(typeNames);
			}

			if (hasErrors())
				return;

			validateCompiler();

			if (!hasErrors())
				return;
		}
		catch (WebServicesException e)
		{
			LoggingService.logDebug(WebServicesCorePlugin.getDefault(), e.getLocalizedMessage());
		}
		catch (Throwable t)
		{
			LoggingService.logWarning(WebServicesCorePlugin.getDefault(), t.getLocalizedMessage());
		}
	}

	/*
	 * An implementation of TeeOutputStream that enables, for example, buffered
	 * stdout and stderr streams to be created, and written to simultaneously
	 */
	private static class TeeOutputStream extends java.io.OutputStream
	{
		/**
		 * Every byte goes to both streams and flush reaches both, but close closes only the tee
		 * side, so the wrapped console stream is left open.
		 */
		private java.io.OutputStream teeStream = null;
		private java.io.OutputStream outStream = null;

		public TeeOutputStream(java.io.OutputStream outStream, java.io.OutputStream teeStream)
		{
			this.outStream = outStream;
			this.teeStream = teeStream;
		}

		public void write(int c) throws java.io.IOException
		{
			this.outStream.write(c);
			this.teeStream.write(c);
		}

		public void close() throws java.io.IOException
		{
			this.teeStream.close();
		}

		public void flush() throws java.io.IOException
		{
			this.outStream.flush();
			this.teeStream.flush();
		}
	}
}
