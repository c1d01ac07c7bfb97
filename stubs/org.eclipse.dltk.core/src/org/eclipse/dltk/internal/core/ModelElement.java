/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.internal.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;

/**
 * An element of the script model, below its parent.
 */
public abstract class ModelElement implements IModelElement {

	protected final ModelElement parent;
	protected final String name;

	protected ModelElement(ModelElement parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public String getElementName() {
		return name;
	}

	public IScriptProject getScriptProject() {
		return parent == null ? null : parent.getScriptProject();
	}

	public IPath getPath() {
		return parent == null ? null : parent.getPath();
	}

	/**
	 * Returns the module this element lies in: itself for a module.
	 */
	public ISourceModule getSourceModule() {
		if (this instanceof ISourceModule) {
			return (ISourceModule) this;
		}
		return parent == null ? null : parent.getSourceModule();
	}

	/**
	 * Reads a module's text; a missing stream is a ModelException.
	 */
	protected static String read(InputStream stream, String charset) throws ModelException {
		if (stream == null) {
			throw new ModelException(new Status(IStatus.ERROR, "org.eclipse.dltk.core", "no contents")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try (InputStream in = stream) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString(Charset.forName(charset));
		} catch (IOException e) {
			throw new ModelException(new Status(IStatus.ERROR, "org.eclipse.dltk.core", e.getMessage(), e)); //$NON-NLS-1$
		}
	}
}
