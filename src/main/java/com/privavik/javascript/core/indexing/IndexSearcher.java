package com.privavik.javascript.core.indexing;

import com.privavik.javascript.core.indexing.internal.JSIndexEntryFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.search.IDLTKSearchScope;
import org.eclipse.dltk.core.search.SearchEngine;
import org.eclipse.dltk.core.search.index.EntryResult;
import org.eclipse.dltk.core.search.index.Index;
import org.eclipse.dltk.core.search.indexing.IndexManager;
import org.eclipse.dltk.internal.core.ModelManager;
import org.eclipse.dltk.internal.core.search.IndexSelector;
import org.eclipse.dltk.internal.core.search.PatternSearchJob;

/**
 * Index searcher for JS projects.
 * 
 */
public class IndexSearcher {

	/**
	 * Extra indexes, kept per thread, that find() queries after the project's own. A value left
	 * set here is picked up by every later search on the same thread.
	 */
	public static ThreadLocal<Index[]> additionalIndexesToLook = new ThreadLocal<Index[]>();
	/**
	 * Converts slashes in the passed in string.
	 * 
	 * @param toConvert
	 *            String to process.
	 * @return Converted string.
	 */
	private static String convertSlashes(String toConvert) {
		// Module names use the platform's separator, e.g. "a/b.js" stays "a/b.js" on Linux; the
		// module comparisons in processIndex rely on this form.
		return toConvert.replace('/', File.separatorChar);
	}

	/**
	 * Creates a search scope for the specified project including dependencies.
	 * 
	 * @param project
	 *            Project to create scope for.
	 * @return Returned search scope.
	 */
	public static IDLTKSearchScope createProjectSearchScope(
			IScriptProject project) {
		// mask of the kinds of elements to consider for a search
		int includeMask = 15;

		return SearchEngine.createSearchScope(project, includeMask);
	}

	/**
	 * Finds all matches for the specified arguments.
	 * 
	 * @param project
	 *            Project to search in including references.
	 * @param category
	 *            Category to look entry in.
	 * @param key
	 *            Key to match.
	 * @param globalMatch
	 *            Match rule.
	 * @return Returns found matches.
	 */
	public static List<IJSIndexEntry> find(String project, String category,
			String key, boolean globalMatch) {
		return find(project, category, key, null, globalMatch);
	}

	/**
	 * 
	 * Finds all matches for the specified arguments.
	 * 
	 * @param project
	 *            Project to search in including references.
	 * @param category
	 *            Category to look entry in.
	 * @param key
	 *            Key to match.
	 * @param globalMatch
	 *            Match rule.
	 * @return Returns found matches.
	 */
	public static List<IJSIndexEntry> find(String project, String category,
			String key, String moduleToExclude, boolean globalMatch) {
		// The project name gets the same conversion so it matches the module prefix built in
		// processIndex.
		project = convertSlashes(project);
		try {
			IProject workspaceProject = ResourcesPlugin.getWorkspace()
					.getRoot().getProject(project);
			IDLTKSearchScope scope = createProjectSearchScope(DLTKCore
					.create(workspaceProject));
			IndexSelector selector = new IndexSelector(scope, null);
			IPath[] indexLocations = selector.getIndexLocations();
			IndexManager indexManager = ModelManager.getModelManager()
					.getIndexManager();
			// Without an index manager no index can be read, so the search yields an empty list
			// instead of failing.
			if (indexManager == null) {
				return Collections.emptyList();
			}

			// Null slots in the returned array are skipped below.
			Index[] indexes = PatternSearchJob.getIndexesForLocationsStatic(
					new NullProgressMonitor(), indexLocations);
			try {
				List<IJSIndexEntry> toReturn = new ArrayList<IJSIndexEntry>();
				for (Index index : indexes) {
					if (index != null) {
						processIndex(project, category, key, moduleToExclude,
								workspaceProject, scope, toReturn, index,
								globalMatch);
					}
				}
				// The thread-local indexes are searched after the scope's indexes; an index
				// present in both is queried twice.
				indexes = additionalIndexesToLook.get();
				if (indexes != null) {
					for (Index index : indexes) {
						if (index != null) {
							processIndex(project, category, key, moduleToExclude,
									workspaceProject, scope, toReturn, index,
									globalMatch);
						}
					}
				
				}
				return toReturn;
			} catch (IOException e) {
				return Collections.emptyList();
			}

		} catch (IllegalArgumentException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Adds matching entries to toReturn and returns the raw query result (null when nothing
	 * matched); find ignores the return value.
	 */
	private static EntryResult[] processIndex(String project, String category,
			String key, String moduleToExclude, IProject workspaceProject,
			IDLTKSearchScope scope, List<IJSIndexEntry> toReturn, Index index,
			boolean globalMatch) throws IOException {
		EntryResult[] result = index.query(new char[][] { category.toCharArray() },
				key.toCharArray(), globalMatch ? 1222 : 1);
		if (result != null) {
			for (EntryResult entryResult : result) {
				String moduleName = ""; //$NON-NLS-1$
				for (String name : entryResult.getDocumentNames(index)) {
					// Module name is "project/document" with the platform's separator, e.g. project
					// "/p" and document "lib/x.js" give "/p/lib/x.js".
					moduleName = project + File.separatorChar + convertSlashes(name);
					// Documents outside the project's search scope are skipped even if the index
					// holds them.
					if (scope
							.encloses("/" //$NON-NLS-1$
									+ workspaceProject.getName() + '/' + name)) {
						// The excluded module is converted before comparing, so either slash style
						// matches.
						if (moduleToExclude == null
								|| !convertSlashes(moduleToExclude).equals(
										moduleName)) {
							IJSIndexEntry entry = JSIndexEntryFactory.create(
									moduleName, category, entryResult);
							// A null entry from the factory is dropped.
							if (entry != null) {
								toReturn.add(entry);
							}
						}
					}
				}
			}
			return result;
		}
		return result;
	}
}
