/*
 * Builds the "search" project once, with two modules in two folders, and queries its index through
 * IndexSearcher by category and key. The find helper sorts the "key module" lines, so the
 * assertions do not depend on the order in which the searcher returns entries.
 */
package com.privavik.javascript.core.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.javascript.core.Fixture;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.core.search.index.Index;
import org.eclipse.dltk.internal.core.ModelManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project index, filled by the host from the project's files.
 */
public class IndexSearcherTest {

	@BeforeClass
	public static void makeProject() throws Exception {
		// a.js gives drawLine and drawColor, lib/b.js gives drawCircle and other, so a "draw"
		// prefix matches across both modules and both categories.
		Fixture.project("search", "a.js", "function drawLine() {}\nvar drawColor = 1;\n", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"lib/b.js", "function drawCircle(r) {}\nfunction other() {}\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static List<String> find(String category, String key, String moduleToExclude) {
		List<String> found = new ArrayList<String>();
		// moduleToExclude is a full module path such as "/search/lib/b.js"; null excludes nothing.
		for (IJSIndexEntry entry : IndexSearcher.find("/search", category, key, moduleToExclude, false)) { //$NON-NLS-1$
			found.add(entry.getKey() + " " + entry.getModuleName()); //$NON-NLS-1$
		}
		found.sort(null);
		return found;
	}

	@Test
	public void findsTheEntriesOfEveryModuleStartingWithTheKey() {
		// The key "DRAW" finds the lowercase names, so the key is matched as a prefix regardless
		// of case.
		assertEquals(List.of("drawCircle /search/lib/b.js", "drawLine /search/a.js"), //$NON-NLS-1$ //$NON-NLS-2$
				find("JS_FUNCTION", "DRAW", null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("drawColor /search/a.js"), find("JS_VAR", "draw", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(find("JS_FUNCTION", "nothing", null).isEmpty()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void leavesTheExcludedModuleOut() {
		assertEquals(List.of("drawLine /search/a.js"), find("JS_FUNCTION", "draw", "/search/lib/b.js")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void alsoReadsTheAdditionalIndexes() throws Exception {
		char[] category = "JS_FUNCTION".toCharArray(); //$NON-NLS-1$
		Index extra = new Index();
		// Takes the exact stored word of drawLine from the project index and adds it to a separate
		// index under document "extra.js"; the searcher reports that entry as "/search/extra.js".
		extra.addIndexEntry(category, ModelManager.getModelManager().getIndexManager()
				.getIndex(new Path("/search"), false).query(new char[][] { category }, "drawLine".toCharArray(), 1)[0] //$NON-NLS-1$ //$NON-NLS-2$
				.getWord(), "extra.js"); //$NON-NLS-1$
		// The extra indexes are held per thread; remove in finally keeps them out of later tests
		// that run on this thread.
		IndexSearcher.additionalIndexesToLook.set(new Index[] { extra });
		try {
			assertEquals(List.of("drawLine /search/a.js", "drawLine /search/extra.js"), //$NON-NLS-1$ //$NON-NLS-2$
					find("JS_FUNCTION", "drawL", null)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			IndexSearcher.additionalIndexesToLook.remove();
		}
	}
}
