package org.eclipse.dltk.javascript.internal.buildpath;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.core.IBuildpathContainer;
import org.eclipse.dltk.core.IBuildpathEntry;
import org.eclipse.dltk.core.IBuiltinModuleProvider;
import org.eclipse.dltk.core.IScriptProject;

/**
 * Container for one named library; it supplies a description and path but contributes no entries
 * of its own.
 */
public class JavaScriptLibraryBuildpathContainer implements IBuildpathContainer {
	
	private String name;
	
	public JavaScriptLibraryBuildpathContainer(String name) {
		this.name = name;
	}

	@Override
	public IBuildpathEntry[] getBuildpathEntries(IScriptProject project) {
		return new IBuildpathEntry[0];
	}

	@Override
	public IBuiltinModuleProvider getBuiltinProvider(IScriptProject project) {
		return null;
	}

	@Override
	public String getDescription(IScriptProject project) {
		return name;
	}

	@Override
	public int getKind() {
		return 2;
	}

	@Override
	public IPath getPath() {
		// The path is the container id followed by the name, e.g. name foo gives
		// com.privavik.javascript.core.LIBRARY/foo. The id must match LIBRARY_CONTAINER_ID or the
		// initializer will not recognise the path.
		return new Path ("com.privavik.javascript.core.LIBRARY").append(name);
	}
}
