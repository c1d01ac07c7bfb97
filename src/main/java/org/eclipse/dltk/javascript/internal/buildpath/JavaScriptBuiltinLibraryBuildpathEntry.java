package org.eclipse.dltk.javascript.internal.buildpath;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.core.IAccessRule;
import org.eclipse.dltk.core.IBuildpathAttribute;
import org.eclipse.dltk.internal.core.BuildpathEntry;

/**
 * Buildpath entry representing a builtin library, identified by its name.
 */
public class JavaScriptBuiltinLibraryBuildpathEntry extends BuildpathEntry {
	
	private String libraryName;
	
	/**
	 * Create the buildpath entry for a builtin library.
	 * @param libraryName the name of the library
	 */
	public JavaScriptBuiltinLibraryBuildpathEntry(String libraryName) {
		// The entry has an empty path and no inclusion or exclusion patterns, access rules or
		// extra attributes; only the library name identifies it.
		super(
				3,
				BPE_LIBRARY,
				new Path(""),
				false,
				new IPath[0],
				new IPath[0],
				new IAccessRule[0],
				false,
				new IBuildpathAttribute[0],
				false
		);
		
		this.libraryName = libraryName;
	}
}
