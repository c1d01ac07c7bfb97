/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.dltk.internal.core.ScriptProject;
import org.eclipse.dltk.internal.core.SourceModule;

/**
 * Entry to the script model: elements of workspace resources and buildpath containers.
 */
public class DLTKCore {

	/** Where bundles register a BuildpathContainerInitializer for a container id. */
	public static final String INITIALIZER_EXTPOINT_ID = "org.eclipse.dltk.core.buildpathContainerInitializer"; //$NON-NLS-1$

	/** Containers bound by setBuildpathContainer, by project name and container path. */
	private static final Map<String, IBuildpathContainer> containers = new HashMap<String, IBuildpathContainer>();

	public static IScriptProject create(IProject project) {
		return project == null ? null : new ScriptProject(project);
	}

	/**
	 * Returns the script project of a project, the source module of a .js or .sdoc file, or null.
	 */
	public static IModelElement create(IResource resource) {
		if (resource instanceof IProject) {
			return create((IProject) resource);
		}
		if (resource instanceof IFile && SourceModule.isSourceFile(resource.getName())) {
			return new SourceModule((IFile) resource);
		}
		return null;
	}

	public static void setBuildpathContainer(IPath containerPath, IScriptProject[] affectedProjects,
			IBuildpathContainer[] respectiveContainers, IProgressMonitor monitor) throws ModelException {
		synchronized (containers) {
			for (int i = 0; i < affectedProjects.length; i++) {
				containers.put(key(containerPath, affectedProjects[i]), respectiveContainers[i]);
			}
		}
	}

	/**
	 * Returns the container bound to the path for the project, first asking the initializer
	 * registered for the path's first segment to bind it; null when none binds it.
	 */
	public static IBuildpathContainer getBuildpathContainer(IPath containerPath, IScriptProject project)
			throws ModelException {
		synchronized (containers) {
			if (containers.containsKey(key(containerPath, project))) {
				return containers.get(key(containerPath, project));
			}
		}
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(INITIALIZER_EXTPOINT_ID)) {
			if (containerPath.segmentCount() > 0
					&& containerPath.segment(0).equals(element.getAttribute("id"))) { //$NON-NLS-1$
				try {
					((BuildpathContainerInitializer) element.createExecutableExtension("class")) //$NON-NLS-1$
							.initialize(containerPath, project);
				} catch (CoreException e) {
					throw new ModelException(e.getStatus());
				}
			}
		}
		synchronized (containers) {
			return containers.get(key(containerPath, project));
		}
	}

	private static String key(IPath containerPath, IScriptProject project) {
		return project.getElementName() + '|' + containerPath.toPortableString();
	}
}
