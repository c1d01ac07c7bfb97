/*
 * Starts the platform with a fresh temporary workspace, turns the given folder into an indexed
 * workspace project, runs one command against it and prints the results to standard output. run
 * reads the arguments in a fixed order: the project folder first, then any --plugin pairs, then
 * the command and its own arguments. Host.start must come before Host.createProject, because the
 * project is created in the running workspace. The copy and indexing done by createProject finish
 * before the command runs, so find, complete and select see the project's own entries.
 */
package com.privavik.javascript.example;

import com.privavik.javascript.core.Activator;
import com.privavik.javascript.core.indexing.IJSIndexEntry;
import com.privavik.javascript.core.indexing.IndexSearcher;
import com.privavik.javascript.core.indexing.internal.AbstractTypedJSIndexEntry;
import com.privavik.javascript.core.indexing.internal.Builtins;
import com.privavik.javascript.core.indexing.internal.ILocalIndex;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.dltk.compiler.task.TaskTagUtils;
import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IBuildpathContainer;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.internal.javascript.typeinference.FakeElement;
import org.eclipse.dltk.javascript.internal.buildpath.IJavaScriptBuildpathConstants;
import org.eclipse.dltk.javascript.internal.buildpath.Library;
import org.eclipse.dltk.javascript.internal.buildpath.LibraryManager;
import org.eclipse.dltk.javascript.internal.core.codeassist.selection.JavaScriptSelectionEngine;

/**
 * The plug-in's start: does the host's part for a folder of .js and .sdoc files, runs one
 * command and prints what came back.
 *
 * <pre>
 * Example PROJECT_FOLDER [--plugin FOLDER]... COMMAND [ARGS]
 *   outline FILE | find CATEGORY PREFIX | complete FILE OFFSET | select FILE OFFSET
 *   libraries | container NAME | prefs
 * </pre>
 */
public class Example {

	/**
	 * Used only by the libraries command, which queries each library index with an empty prefix in
	 * each of these categories, so every entry of the three categories is printed.
	 */
	private static final String[] CATEGORIES = { "JS_TYPE", "JS_FUNCTION", "JS_VAR" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Runs the command; the platform's threads are ended with the process, on failure too.
	 */
	public static void main(String[] args) {
		try {
			run(args);
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Too few arguments raise ArrayIndexOutOfBoundsException here, which main reports and turns
	 * into exit code 1.
	 */
	private static void run(String[] args) throws Exception {
		File folder = new File(args[0]);
		List<File> plugins = new ArrayList<File>();
		int i = 1;
		// Consumes the options in pairs: for "proj --plugin p1 --plugin p2 outline a.js", i goes
		// 1, 3, 5, so the command is args[5] and its file is args[6].
		while (args[i].equals("--plugin")) { //$NON-NLS-1$
			plugins.add(new File(args[i + 1]));
			i += 2;
		}
		Host.start(Files.createTempDirectory("workspace").toFile(), plugins.toArray(new File[0])); //$NON-NLS-1$
		// The project name is the last name of the folder's absolute path; createProject first
		// deletes any project of that name, then copies the files and indexes every .js and .sdoc
		// module.
		IProject project = Host.createProject(folder.getAbsoluteFile().getName(), folder);
		String command = args[i];
		switch (command) {
		case "outline": //$NON-NLS-1$
			Host.outline(project.getFile(args[i + 1]), System.out::println);
			break;
		case "find": //$NON-NLS-1$
			// The entries were stored by Host.index in the index of the project's full path, "/"
			// plus its name, so this path must match it.
			for (IJSIndexEntry entry : IndexSearcher.find("/" + project.getName(), args[i + 1], args[i + 2], false)) { //$NON-NLS-1$
				print(entry);
			}
			break;
		case "complete": //$NON-NLS-1$
			// The offset is a character offset into the file; the module name is printed only when
			// the proposal's extra info is an index entry.
			for (CompletionProposal p : Host.complete(project.getFile(args[i + 1]), Integer.parseInt(args[i + 2]))) {
				System.out.println("kind " + p.getKind() + " " + new String(p.getName()) + " [" + p.getReplaceStart() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ "," + p.getReplaceEnd() + "]" //$NON-NLS-1$ //$NON-NLS-2$
						+ (p.extraInfo instanceof IJSIndexEntry ? " " + ((IJSIndexEntry) p.extraInfo).getModuleName() : "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			break;
		case "select": //$NON-NLS-1$
			// The same offset is passed as start and end, so the selection is empty and sits at
			// the caret.
			int offset = Integer.parseInt(args[i + 2]);
			for (IModelElement e : new JavaScriptSelectionEngine().select(Host.module(project.getFile(args[i + 1])),
					offset, offset)) {
				// Each selected element is cast to FakeElement; an element of another class throws
				// ClassCastException, which main reports with exit code 1.
				FakeElement element = (FakeElement) e;
				System.out.println(element.getClass().getSimpleName() + " " + element.getElementName() + " offset " //$NON-NLS-1$ //$NON-NLS-2$
						+ element.getNameOffset() + " length " + element.getNameLength() + " in " + element.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			break;
		case "libraries": //$NON-NLS-1$
			// The result is not used; the call comes before any getLibraryIndex call, the same
			// order LibrariesTest keeps.
			Builtins.getIndex();
			for (Library library : LibraryManager.getManager().getLibraries()) {
				System.out.println("library " + library.getName() + " " + library.getFilePath() + " type " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ library.getType() + " from " + library.getBundleName()); //$NON-NLS-1$
				ILocalIndex index = Builtins.getLibraryIndex(library);
				for (String category : CATEGORIES) {
					for (IJSIndexEntry entry : index.findEntriesStartingWith(category, "")) { //$NON-NLS-1$
						print(entry);
					}
				}
			}
			break;
		case "container": //$NON-NLS-1$
			// A bare name is prefixed with the library container id, so "mylib" becomes the
			// container id, a slash and "mylib"; an argument that already contains a slash is used
			// as the full path.
			String path = args[i + 1].contains("/") ? args[i + 1] //$NON-NLS-1$
					: IJavaScriptBuildpathConstants.LIBRARY_CONTAINER_ID + "/" + args[i + 1]; //$NON-NLS-1$
			IBuildpathContainer container = DLTKCore.getBuildpathContainer(new Path(path), DLTKCore.create(project));
			// A null container, one that no initializer binds, is reported as "not bound" instead
			// of being dereferenced.
			System.out.println(container == null ? path + " not bound" //$NON-NLS-1$
					: "container " + container.getDescription(null) + " path " + container.getPath() + " kind " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ container.getKind());
			break;
		case "prefs": //$NON-NLS-1$
			@SuppressWarnings("deprecation")
			Preferences preferences = Activator.getDefault().getPluginPreferences();
			for (String key : new String[] { "USE_STRICT_MODE", TaskTagUtils.TAGS, TaskTagUtils.PRIORITIES, //$NON-NLS-1$
					TaskTagUtils.CASE_SENSITIVE }) {
				// Prints the default value of each key, not a value a user may have set.
				System.out.println(key + " = " + preferences.getDefaultString(key)); //$NON-NLS-1$
			}
			break;
		default:
			// An unknown command still returns normally, so main exits with code 0.
			System.out.println("unknown command " + command); //$NON-NLS-1$
		}
	}

	/**
	 * Casts every entry to AbstractTypedJSIndexEntry to read its types; an entry of another class
	 * throws ClassCastException.
	 */
	private static void print(IJSIndexEntry entry) {
		System.out.println(entry.getCategory() + " " + entry.getKey() + " in " + entry.getModuleName() //$NON-NLS-1$ //$NON-NLS-2$
				+ " at " + entry.getStartingOffset() + " types " + ((AbstractTypedJSIndexEntry) entry).getTypes()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
