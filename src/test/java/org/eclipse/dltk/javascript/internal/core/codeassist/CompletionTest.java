/*
 * Drives code completion end to end: each test writes a small main.js beside two fixed modules,
 * asks for proposals at the end of a marker string, and checks the names, kind, extra info or
 * replace range that come back. completeAfter is the shared entry point. It also stores the
 * project it built in a static field, which some tests reuse for a second call, so that call must
 * come after completeAfter in the same test.
 */
package org.eclipse.dltk.javascript.internal.core.codeassist;

import static com.privavik.javascript.core.Fixture.after;
import static com.privavik.javascript.core.Fixture.complete;
import static com.privavik.javascript.core.Fixture.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.javascript.core.Fixture;
import com.privavik.javascript.core.indexing.IJSIndexEntry;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.core.CompletionProposal;
import org.junit.Test;

/**
 * Completion as the editor calls it, and the rules it rests on.
 */
public class CompletionTest {

	/**
	 * Square gets Shape's members through its prototype, and counter is assigned without var, so
	 * it is an implicit global beside the explicit var in counter.js.
	 */
	private static final String SHAPES = "function Shape() {\n  this.width = 1;\n}\n" //$NON-NLS-1$
			+ "Shape.prototype.area = function() {\n  return this.width;\n};\n" //$NON-NLS-1$
			+ "function Square() {}\nSquare.prototype = new Shape();\n" //$NON-NLS-1$
			+ "Square.prototype.side = function() {};\ncounter = 1;\n"; //$NON-NLS-1$

	/**
	 * Holds the project of the latest completeAfter call, and is only set there.
	 */
	private static IProject project;

	/**
	 * Completes at the end of the marker in the text, in the file main.js of a project that also
	 * holds shapes.js and counter.js.
	 */
	private static List<CompletionProposal> completeAfter(String text, String marker) throws Exception {
		// Made again on each call with the same two fixed modules and the given main.js text.
		project = Fixture.project("completion", "shapes.js", SHAPES, //$NON-NLS-1$ //$NON-NLS-2$
				"counter.js", "var counter = 0;\n", "main.js", text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return complete(project, "main.js", after(text, marker)); //$NON-NLS-1$
	}

	@Test
	public void completesNamesInScope() throws Exception {
		List<String> names = names(completeAfter("var fullName = 1;\nfunction fuLocal() {}\nfu", "\nfu")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(names.toString(), names.containsAll(List.of("fullName", "fuLocal", "function", "Function"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		names = names(completeAfter("Sha", "Sha")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(names.toString(), names.contains("Shape")); //$NON-NLS-1$
	}

	@Test
	public void completesMembers() throws Exception {
		assertTrue(names(completeAfter("var s = new Shape();\ns.", "s.")).containsAll(List.of("width", "area"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String method = "function Box() {\n  this.depth = 0;\n}\nBox.prototype.grow = function() {\n  this.\n};\n"; //$NON-NLS-1$
		assertTrue(names(completeAfter(method, "  this.")).containsAll(List.of("depth", "grow"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Only make's return type may flow into x: make returns new A(), so alpha must appear, and
		// B's beta must not, although makeOther sits right beside it.
		List<String> names = names(completeAfter("function A() { this.alpha = 1; }\nfunction B() { this.beta = 1; }\n" //$NON-NLS-1$
				+ "function make() { return new A(); }\nfunction makeOther() { return new B(); }\nvar x = make();\nx.", "x.")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(names.toString(), names.contains("alpha") && !names.contains("beta")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void namesOfTheModuleComeFromItsTextNotFromItsIndex() throws Exception {
		// This call only creates the project with oldName. main.js is then rewritten in place with
		// no new completeAfter call, so names read from a stale index would still offer oldName.
		completeAfter("var oldName = 1;\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		String text = "var newName = 1;\n"; //$NON-NLS-1$
		// force is true and keepHistory false; the next call completes at text.length(), the end
		// of the new text.
		project.getFile("main.js").setContents(new ByteArrayInputStream(text.getBytes()), true, false, null); //$NON-NLS-1$
		List<String> names = names(complete(project, "main.js", text.length())); //$NON-NLS-1$
		assertTrue(names.toString(), names.contains("newName") && !names.contains("oldName")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void completesTypesAfterNew() throws Exception {
		List<CompletionProposal> proposals = completeAfter("var q = new Sq", "new Sq"); //$NON-NLS-1$ //$NON-NLS-2$
		// Exactly one proposal, because among the visible names only Square starts with Sq.
		assertEquals(List.of("Square"), names(proposals)); //$NON-NLS-1$
		assertEquals(7, proposals.get(0).getKind());
	}

	@Test
	public void completesDocTagsAfterAFunction() throws Exception {
		List<CompletionProposal> proposals = completeAfter("function a() {}\n/**\n * @pa\n */\nfunction b() {}\n", "@pa"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("param"), names(proposals)); //$NON-NLS-1$
		// For a doc-tag proposal, extraInfo is a String[] whose index 1 holds the tag's syntax and
		// index 2 its description.
		String[] tag = (String[]) proposals.get(0).extraInfo;
		assertEquals("param-name [{type-name[|type-name]}] [description]", tag[1]); //$NON-NLS-1$
		assertTrue(tag[2], tag[2].startsWith("Describes a parameter")); //$NON-NLS-1$
	}

	@Test
	public void completesMembersOfBuiltInTypes() throws Exception {
		List<String> names = names(completeAfter("var text = \"a\";\ntext.", "text.")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(names.toString(), names.containsAll(List.of("charAt", "indexOf", "toString"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void completesMembersInsideWithAndOfSupertypesAndParameterTypes() throws Exception {
		// The caret sits on the blank indented line inside with (s), so the members of s's type,
		// here width from Shape's constructor, are in scope.
		assertTrue(names(completeAfter("var s = new Shape();\nwith (s) {\n  \n}\n", "  ")).contains("width")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(names(completeAfter("var q = new Square();\nq.", "q.")).containsAll(List.of("side", "area"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Nothing is assigned to a, so its type can only come from the @param {String} tag of the
		// doc comment.
		assertTrue(names(completeAfter("/**\n * @param {String} a\n */\nfunction f(a) {\n  a.\n}\n", "  a.")) //$NON-NLS-1$ //$NON-NLS-2$
				.contains("charAt")); //$NON-NLS-1$
	}

	@Test
	public void prefersExplicitDeclarationsOverImplicitOnes() throws Exception {
		List<CompletionProposal> proposals = completeAfter("coun", "coun"); //$NON-NLS-1$ //$NON-NLS-2$
		// counter is declared twice, explicitly in counter.js and by a bare assignment in
		// shapes.js; exactly one proposal must remain, and it must be the explicit one.
		proposals.removeIf(p -> !new String(p.getName()).equals("counter")); //$NON-NLS-1$
		assertEquals(1, proposals.size());
		assertFalse(((IJSIndexEntry) proposals.get(0).extraInfo).getIsImplicit());
		// main.js holds only coun, so the replace range covers the typed prefix from offset 0 to
		// 4.
		assertArrayEquals(new int[] { 0, 4 },
				new int[] { proposals.get(0).getReplaceStart(), proposals.get(0).getReplaceEnd() });
	}

	@Test
	public void toleratesBrokenLinesAndOffsetsPastTheEnd() throws Exception {
		// foo(; leaves an unclosed call, and the var after it must still be found.
		assertTrue(names(completeAfter("var early = 1;\nfoo(;\nvar late = 2;\nla", "\nla")).contains("late")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Reuses the project just built, whose main.js is 37 characters long; an offset past the
		// end gives an empty list rather than an exception.
		assertTrue(complete(project, "main.js", 99).isEmpty()); //$NON-NLS-1$
	}
}
