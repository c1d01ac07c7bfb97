/*
 * Runs with the test contributor bundle installed. It checks the libraries that LibraryManager
 * lists and the indexes that Builtins builds for them and for the built-in types. It also checks
 * that a library is proposed only in projects whose buildpath names it, how the library container
 * binds, the built-in library buildpath entry, and the preference defaults.
 */
package org.eclipse.dltk.javascript.internal.buildpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.javascript.core.Activator;
import com.privavik.javascript.core.Fixture;
import com.privavik.javascript.core.indexing.internal.Builtins;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IBuildpathContainer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With the contributor bundle of the test data: built-in types, libraries, built-in locations, the
 * library container, the builtin-library entry and the preference defaults.
 */
public class LibrariesTest {

	/**
	 * Written as a project's .buildpath file, this makes the project's buildpath hold the library
	 * container path of mylib.
	 */
	private static final String BUILDPATH = "<buildpath><buildpathentry kind=\"con\" path=\"com.privavik.javascript.core.LIBRARY/mylib\"/></buildpath>"; //$NON-NLS-1$

	@BeforeClass
	public static void start() {
		Fixture.start();
	}

	@Test
	public void listsTheContributedLibrariesOfKnownTypes() {
		Set<String> names = LibraryManager.getManager().getLibraryNames();
		// Exactly these two libraries are contributed; an extra or missing name fails the
		// equality.
		assertEquals(Set.of("mylib", "docs"), names); //$NON-NLS-1$ //$NON-NLS-2$
		Library docs = LibraryManager.getManager().getLibraryByName("docs"); //$NON-NLS-1$
		assertEquals(1, docs.getType());
		assertEquals("test.contributor", docs.getBundleName()); //$NON-NLS-1$
		// getIndex comes before any getLibraryIndex call, the same order the libraries command of
		// Example keeps.
		Builtins.getIndex();
		assertEquals(1, Builtins.getLibraryIndex(docs).findEntries("JS_VAR", "Panel").size()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, Builtins.getLibraryIndex(LibraryManager.getManager().getLibraryByName("mylib")) //$NON-NLS-1$
				.findEntries("JS_FUNCTION", "libGreet").size()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void indexesTheBuiltInTypesAndLocations() {
		// The built-in index holds member keys in "Type/member" form, such as String/charAt, next
		// to plain global names such as console.
		assertFalse(Builtins.getIndex().findEntries("JS_FUNCTION", "String/charAt").isEmpty()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(Builtins.getIndex().findEntries("JS_VAR", "console").isEmpty()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void proposesALibraryOnlyInProjectsWhoseBuildpathNamesIt() throws Exception {
		// The file text "libG" is 4 characters long, so offset 4 completes at its end; only the
		// project whose .buildpath names mylib gets libGreet.
		IProject with = Fixture.project("withlib", "a.js", "libG", ".buildpath", BUILDPATH); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(Fixture.names(Fixture.complete(with, "a.js", 4)).contains("libGreet")); //$NON-NLS-1$ //$NON-NLS-2$
		IProject without = Fixture.project("nolib", "a.js", "libG"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertFalse(Fixture.names(Fixture.complete(without, "a.js", 4)).contains("libGreet")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void bindsTheLibraryContainerThroughItsRegisteredInitializer() throws Exception {
		IProject project = Fixture.project("container", "a.js", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Path path = new Path("com.privavik.javascript.core.LIBRARY/mylib"); //$NON-NLS-1$
		IBuildpathContainer container = DLTKCore.getBuildpathContainer(path, DLTKCore.create(project));
		assertEquals("mylib", container.getDescription(DLTKCore.create(project))); //$NON-NLS-1$
		assertEquals(path, container.getPath());
		// A path with an extra segment after the library name binds nothing, so
		// getBuildpathContainer returns null.
		assertNull(DLTKCore.getBuildpathContainer(new Path("com.privavik.javascript.core.LIBRARY/mylib/more"), //$NON-NLS-1$
				DLTKCore.create(project)));
	}

	@Test
	public void makesTheBuiltinLibraryEntry() {
		JavaScriptBuiltinLibraryBuildpathEntry entry = new JavaScriptBuiltinLibraryBuildpathEntry("mylib"); //$NON-NLS-1$
		assertEquals(3, entry.getContentKind());
		assertEquals(1, entry.getEntryKind());
		assertTrue(entry.getPath().isEmpty());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void thePlatformSetsThePreferenceDefaults() {
		org.eclipse.core.runtime.Preferences preferences = Activator.getDefault().getPluginPreferences();
		// Reads the defaults through the deprecated Preferences, the same calls Example's prefs
		// command makes.
		assertEquals("false", preferences.getDefaultString("USE_STRICT_MODE")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("TODO,FIXME,XXX", preferences.getDefaultString("taskTags")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
