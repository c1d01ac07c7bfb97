package com.privavik.javascript.example;

import com.privavik.javascript.core.Activator;
import com.privavik.javascript.core.JSModuleIndexerFactory;
import com.privavik.javascript.core.indexing.internal.SourceElementRequestorStub;
import com.privavik.org.mozilla.javascript.CompilerEnvirons;
import com.privavik.org.mozilla.javascript.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.dltk.compiler.IIndexingRequestor;
import org.eclipse.dltk.compiler.ISourceElementRequestor;
import org.eclipse.dltk.compiler.env.ISourceModule;
import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.core.CompletionRequestor;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.search.index.Index;
import org.eclipse.dltk.internal.core.ModelManager;
import org.eclipse.dltk.internal.core.SourceModule;
import org.eclipse.dltk.javascript.internal.core.codeassist.NullReporter;
import org.eclipse.dltk.javascript.internal.core.codeassist.completion.JavaScriptCompletionEngine;

/**
 * Does the host's part, as Eclipse with DLTK does: starts the platform in this process with the
 * plug-in and the stand-in bundles, makes workspace projects from folders and indexes their
 * modules into the project index. Used by the example and the tests.
 */
public class Host {

	/** A class of each platform bundle; its jar is installed. */
	private static final Class<?>[] PLATFORM = { org.eclipse.core.runtime.IProgressMonitor.class,
			org.eclipse.core.runtime.jobs.Job.class, org.eclipse.core.runtime.IExtensionRegistry.class,
			org.eclipse.core.runtime.preferences.IEclipsePreferences.class,
			org.eclipse.core.runtime.content.IContentTypeManager.class,
			org.eclipse.equinox.app.IApplication.class, org.eclipse.core.expressions.Expression.class,
			org.eclipse.core.filesystem.EFS.class, org.eclipse.core.runtime.Platform.class,
			ResourcesPlugin.class };

	/** The repository root: the plug-in bundle. */
	public static final File ROOT = findRoot();

	private static File findRoot() {
		try {
			// target/classes of the build
			return new File(Activator.class.getProtectionDomain().getCodeSource().getLocation().toURI())
					.getParentFile().getParentFile();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the platform with the workspace folder as instance area, the plug-in, the stand-ins
	 * and the extra plug-in folders.
	 */
	public static void start(File workspace, File... extraPlugins) throws Exception {
		StringBuilder bundles = new StringBuilder();
		for (Class<?> c : PLATFORM) {
			bundle(bundles, new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()));
		}
		bundle(bundles, ROOT);
		for (File stub : new File(ROOT, "stubs").listFiles(File::isDirectory)) { //$NON-NLS-1$
			bundle(bundles, stub);
		}
		for (File extra : extraPlugins) {
			bundle(bundles, extra.getAbsoluteFile());
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles.toString()); //$NON-NLS-1$
		properties.put("osgi.parentClassloader", "app"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("org.osgi.framework.bootdelegation", "*"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.instance.area", workspace.toURI().toString()); //$NON-NLS-1$
		properties.put("osgi.configuration.area", //$NON-NLS-1$
				Files.createTempDirectory("configuration").toUri().toString()); //$NON-NLS-1$
		properties.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.noShutdown", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(properties);
		EclipseStarter.startup(new String[0], null);
	}

	private static void bundle(StringBuilder bundles, File location) {
		bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(location.getAbsolutePath()).append("@start"); //$NON-NLS-1$
	}

	/**
	 * Makes the workspace project from the folder's files and indexes its modules.
	 */
	public static IProject createProject(String name, File folder) throws CoreException, IOException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, null);
			ModelManager.getModelManager().getIndexManager().removeIndex(project.getFullPath());
		}
		project.create(null);
		project.open(null);
		copy(folder, project);
		index(project);
		return project;
	}

	private static void copy(File folder, IContainer container)
			throws CoreException, IOException {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				IFolder sub = container.getFolder(new Path(file.getName()));
				sub.create(true, true, null);
				copy(file, sub);
			} else if (!file.getName().equals(".project")) { //$NON-NLS-1$
				try (FileInputStream in = new FileInputStream(file)) {
					container.getFile(new Path(file.getName())).create(in, true, null);
				}
			}
		}
	}

	/**
	 * Indexes every .js (file type 0) and .sdoc (file type 1) module of the project into the
	 * project index, under the module's path in the project.
	 */
	public static void index(final IProject project) throws CoreException {
		final Index index = ModelManager.getModelManager().getIndexManager().getIndex(project.getFullPath(), true);
		project.accept(resource -> {
			if (resource.getType() == IResource.FILE && SourceModule.isSourceFile(resource.getName())) {
				final String document = resource.getProjectRelativePath().toString();
				indexModule((IFile) resource, new SourceElementRequestorStub(),
						(category, key) -> index.addIndexEntry(category, key, document));
			}
			return true;
		});
	}

	/**
	 * Runs completion on the project file at the offset, as the editor does, and returns the
	 * proposals.
	 */
	public static List<CompletionProposal> complete(IFile file, int offset) {
		final List<CompletionProposal> proposals = new ArrayList<CompletionProposal>();
		JavaScriptCompletionEngine engine = new JavaScriptCompletionEngine();
		engine.setRequestor(new CompletionRequestor() {
			@Override
			public void accept(CompletionProposal proposal) {
				proposals.add(proposal);
			}
		});
		engine.complete(module(file), offset, 0);
		return proposals;
	}

	/**
	 * The module that the assist engines are given for a project file.
	 */
	public static ISourceModule module(IFile file) {
		return (ISourceModule) DLTKCore.create(file);
	}

	/**
	 * Indexes the module and tells each outline call, as "enterType Foo [9,12] at 0" (name, name
	 * range, declaration start) or "exitType 31", and each index entry, as "entry JS_TYPE Foo".
	 */
	public static void outline(IFile file, final Consumer<String> out) {
		ISourceElementRequestor requestor = (ISourceElementRequestor) Proxy.newProxyInstance(
				Host.class.getClassLoader(), new Class<?>[] { ISourceElementRequestor.class },
				(proxy, method, arguments) -> {
					StringBuilder line = new StringBuilder(method.getName());
					for (Object argument : arguments == null ? new Object[0] : arguments) {
						if (argument instanceof ISourceElementRequestor.ElementInfo) {
							ISourceElementRequestor.ElementInfo info = (ISourceElementRequestor.ElementInfo) argument;
							line.append(' ').append(info.name).append(" [").append(info.nameSourceStart).append(',') //$NON-NLS-1$
									.append(info.nameSourceEnd).append("] at ").append(info.declarationStart); //$NON-NLS-1$
						} else {
							line.append(' ').append(argument instanceof char[] ? new String((char[]) argument) : argument);
						}
					}
					out.accept(line.toString());
					return null;
				});
		indexModule(file, requestor, (category, key) -> {
			String text = new String(key);
			out.accept("entry " + new String(category) + " " + text.substring(0, text.indexOf('\0'))); //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * Parses the module and runs the plug-in's indexer on it, as DLTK's JavaScript plug-in does.
	 */
	public static void indexModule(IFile file, ISourceElementRequestor outline, IIndexingRequestor entries) {
		String content = new SourceModule(file).getSourceContents();
		String moduleName = file.getFullPath().toString();
		new JSModuleIndexerFactory().createIndexer(moduleName, outline, entries, content,
				new Parser(new CompilerEnvirons(), new NullReporter()).parse(content, moduleName, 0),
				Integer.MAX_VALUE, file.getName().endsWith(".sdoc") ? 1 : 0).index(); //$NON-NLS-1$
	}
}
