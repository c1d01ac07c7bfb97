/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.internal.core;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;

/**
 * A module outside the workspace, read from its storage.
 */
public class ExternalSourceModule extends ModelElement implements ISourceModule {

	private final String path;
	private final IStorage storage;

	/**
	 * @param owner
	 *            the working copy owner; none is kept
	 */
	public ExternalSourceModule(ModelElement parent, String path, Object owner, IStorage storage) {
		super(parent, new Path(path).lastSegment());
		this.path = path;
		this.storage = storage;
	}

	@Override
	public IPath getPath() {
		return new Path(path);
	}

	public String getSource() throws ModelException {
		try {
			return read(storage.getContents(), System.getProperty("file.encoding")); //$NON-NLS-1$
		} catch (CoreException e) {
			throw new ModelException(e.getStatus());
		}
	}
}
