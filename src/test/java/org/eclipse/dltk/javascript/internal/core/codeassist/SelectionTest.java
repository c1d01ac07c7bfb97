/*
 * Checks open declaration against one shared project, in which main.js uses names declared in
 * itself and in geometry.js. select turns what the selection engine returns at a caret into one
 * string of class, name, name offset and length, and path.
 */
package org.eclipse.dltk.javascript.internal.core.codeassist;

import static org.junit.Assert.assertEquals;

import com.privavik.javascript.core.Fixture;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.internal.javascript.typeinference.FakeElement;
import org.eclipse.dltk.javascript.internal.core.codeassist.selection.JavaScriptSelectionEngine;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Open declaration.
 */
public class SelectionTest {

	private static final String MAIN = "function here() {}\nhere();\nvar p = new Point();\nlength(p.x);\n"; //$NON-NLS-1$

	private static IProject project;

	@BeforeClass
	public static void makeProject() throws Exception {
		project = Fixture.project("selection", "main.js", MAIN, //$NON-NLS-1$ //$NON-NLS-2$
				"geometry.js", "function Point() {\n  this.x = 0;\n}\nfunction length(v) {}\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Selects at the end of the marker and describes what comes back.
	 */
	private static String select(String marker) {
		int offset = Fixture.after(MAIN, marker);
		StringBuilder found = new StringBuilder();
		// Start and end are the same offset, a bare caret; each result is cast to FakeElement, so
		// any other element type fails the test.
		for (IModelElement e : new JavaScriptSelectionEngine().select(Fixture.module(project, "main.js"), offset, offset)) { //$NON-NLS-1$
			FakeElement element = (FakeElement) e;
			found.append(element.getClass().getSimpleName()).append(' ').append(element.getElementName()).append(' ')
					.append(element.getNameOffset()).append(',').append(element.getNameLength()).append(' ')
					.append(element.getPath());
		}
		return found.toString();
	}

	@Test
	public void opensADeclarationOfThisModule() {
		assertEquals("FakeMethod here 9,4 /selection/main.js", select("\nhe")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void opensDeclarationsOfAnotherModule() {
		assertEquals("FakeType Point 9,5 /selection/geometry.js", select("new Po")); //$NON-NLS-1$ //$NON-NLS-2$
		// In geometry.js the first line is 19 characters and the second 14; after the closing
		// brace line and "function ", the name length starts at 44.
		assertEquals("FakeMethod length 44,6 /selection/geometry.js", select("\nlen")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("FakeField x 26,1 /selection/geometry.js", select("p.")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void findsNothingWithoutAnIdentifier() {
		// The marker ends after the semicolon, where the caret touches no identifier, so the
		// string stays empty.
		assertEquals("", select("here();")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
