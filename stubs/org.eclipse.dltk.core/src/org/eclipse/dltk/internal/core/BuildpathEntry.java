/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.internal.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.dltk.core.IAccessRule;
import org.eclipse.dltk.core.IBuildpathAttribute;
import org.eclipse.dltk.core.IBuildpathEntry;

/**
 * An entry of a project's buildpath.
 */
public class BuildpathEntry implements IBuildpathEntry {

	/** Content kind of source entries. */
	public static final int K_SOURCE = 1;

	/** Entry kinds, and their names in .buildpath. */
	public static final int BPE_LIBRARY = 1, BPE_PROJECT = 2, BPE_SOURCE = 3, BPE_CONTAINER = 5;

	private final int contentKind;
	private final int entryKind;
	private final IPath path;

	public BuildpathEntry(int contentKind, int entryKind, IPath path, boolean isExported,
			IPath[] inclusionPatterns, IPath[] exclusionPatterns, IAccessRule[] accessRules,
			boolean combineAccessRules, IBuildpathAttribute[] extraAttributes, boolean externalLib) {
		this.contentKind = contentKind;
		this.entryKind = entryKind;
		this.path = path;
	}

	static int kindFromString(String kind) {
		switch (kind) {
		case "lib": //$NON-NLS-1$
			return BPE_LIBRARY;
		case "prj": //$NON-NLS-1$
			return BPE_PROJECT;
		case "con": //$NON-NLS-1$
			return BPE_CONTAINER;
		default:
			return BPE_SOURCE;
		}
	}

	public int getContentKind() {
		return contentKind;
	}

	public int getEntryKind() {
		return entryKind;
	}

	public IPath getPath() {
		return path;
	}
}
