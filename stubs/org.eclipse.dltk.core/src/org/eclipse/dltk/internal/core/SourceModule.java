/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.internal.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;

/**
 * The module of a .js or .sdoc file of the workspace.
 */
public class SourceModule extends ModelElement implements ISourceModule,
		org.eclipse.dltk.compiler.env.ISourceModule {

	private final IFile file;

	public SourceModule(IFile file) {
		super(null, file.getName());
		this.file = file;
	}

	public static boolean isSourceFile(String fileName) {
		return fileName.endsWith(".js") || fileName.endsWith(".sdoc"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IScriptProject getScriptProject() {
		return DLTKCore.create(file.getProject());
	}

	@Override
	public IPath getPath() {
		return file.getFullPath();
	}

	public String getSource() throws ModelException {
		try {
			return read(file.getContents(), file.getCharset());
		} catch (CoreException e) {
			throw new ModelException(e.getStatus());
		}
	}

	/**
	 * The text, or "" when the file cannot be read.
	 */
	public String getSourceContents() {
		try {
			return getSource();
		} catch (ModelException e) {
			return ""; //$NON-NLS-1$
		}
	}

	public char[] getFileName() {
		return file.getFullPath().toString().toCharArray();
	}

	public IModelElement getModelElement() {
		return this;
	}
}
