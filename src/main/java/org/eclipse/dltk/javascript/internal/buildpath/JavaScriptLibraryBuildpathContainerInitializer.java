/*
 * Registers a library buildpath container for paths of the form LIBRARY_CONTAINER_ID/name.
 * initialize checks the path, takes the library name from it, and hands one
 * JavaScriptLibraryBuildpathContainer for the given project to DLTKCore.setBuildpathContainer. Any
 * other path is ignored without error.
 */
package org.eclipse.dltk.javascript.internal.buildpath;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.dltk.core.BuildpathContainerInitializer;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IBuildpathContainer;
import org.eclipse.dltk.core.IScriptProject;

public class JavaScriptLibraryBuildpathContainerInitializer extends BuildpathContainerInitializer {
	
	public void initialize(IPath containerPath, IScriptProject project) throws CoreException {
		if (isLibraryContainer(containerPath)) {
			// The second segment is the library name, e.g.
			// com.privavik.javascript.core.LIBRARY/foo gives foo.
			String name = containerPath.segment(1);
			JavaScriptLibraryBuildpathContainer container = 
					new JavaScriptLibraryBuildpathContainer(name);
			DLTKCore.setBuildpathContainer(containerPath, new IScriptProject[]{ project }, 
					new IBuildpathContainer[] { container }, null);
		}
	}

	private boolean isLibraryContainer(IPath containerPath) {
		if (containerPath != null) {
			int segmentcount = containerPath.segmentCount();
			// Exactly two segments are required, so the bare container id, or the id followed by
			// more than one segment, is rejected.
			if (segmentcount==2 && IJavaScriptBuildpathConstants.LIBRARY_CONTAINER_ID.equals(containerPath.segment(0)))
				return true;
		}
		return false;
	}
}
