/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.internal.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.dltk.core.IAccessRule;
import org.eclipse.dltk.core.IBuildpathAttribute;
import org.eclipse.dltk.core.IBuildpathEntry;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ModelException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The script side of a workspace project; its buildpath is kept in the project's .buildpath
 * file.
 */
public class ScriptProject extends ModelElement implements IScriptProject {

	private final IProject project;

	public ScriptProject(IProject project) {
		super(null, project.getName());
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	@Override
	public IScriptProject getScriptProject() {
		return this;
	}

	@Override
	public IPath getPath() {
		return project.getFullPath();
	}

	/**
	 * Reads the entries of .buildpath (<buildpath><buildpathentry kind="con" path="..."/>);
	 * a project without the file has none.
	 */
	public IBuildpathEntry[] getRawBuildpath() throws ModelException {
		IFile file = project.getFile(".buildpath"); //$NON-NLS-1$
		if (!file.exists()) {
			return new IBuildpathEntry[0];
		}
		List<IBuildpathEntry> entries = new ArrayList<IBuildpathEntry>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(file.getLocation().toFile()).getElementsByTagName("buildpathentry"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				entries.add(new BuildpathEntry(BuildpathEntry.K_SOURCE,
						BuildpathEntry.kindFromString(element.getAttribute("kind")), //$NON-NLS-1$
						new Path(element.getAttribute("path")), false, new IPath[0], new IPath[0], //$NON-NLS-1$
						new IAccessRule[0], false, new IBuildpathAttribute[0], false));
			}
		} catch (Exception e) {
			throw new ModelException(new Status(IStatus.ERROR, "org.eclipse.dltk.core", e.getMessage(), e)); //$NON-NLS-1$
		}
		return entries.toArray(new IBuildpathEntry[0]);
	}
}
