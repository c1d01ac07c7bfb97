/*
 * Value holder for one contributed library, with all four fields set once by the constructor and
 * read through getters.
 */
package org.eclipse.dltk.javascript.internal.buildpath;

import org.eclipse.core.runtime.IPath;

public class Library {
	
	private String name;
	private IPath filePath;
	/**
	 * Holds a JSModuleIndexer file-type constant when built by LibraryManager.
	 */
	private int type;
	private String bundleName;
	
	public Library(String name, IPath filePath, int type, String bundleName) {
		this.name = name;
		this.filePath = filePath;
		this.type = type;
		this.bundleName = bundleName;
	}

	public String getName() {
		return name;
	}

	public IPath getFilePath() {
		return filePath;
	}

	public int getType() {
		return type;
	}

	public String getBundleName() {
		return bundleName;
	}
}
