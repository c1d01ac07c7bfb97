/*
 * Tests the indexer through the host: each outline test writes one file into a project and reads
 * the lines the host produces. Requestor calls arrive as "call name [start,end] at declaration",
 * and index entries arrive as "entry CATEGORY key". Members are keyed as "Type/member". Other
 * tests drive the visitor, the variable descriptions and the ScriptDoc parser directly, without a
 * project.
 */
package com.privavik.javascript.core.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.javascript.core.Fixture;
import com.privavik.javascript.core.indexing.internal.AbstractTypedJSIndexEntry;
import com.privavik.javascript.core.indexing.internal.FunctionMap;
import com.privavik.javascript.core.indexing.internal.JSASTVisitor;
import com.privavik.javascript.core.indexing.internal.JSVariableDescription;
import com.privavik.javascript.core.indexing.internal.SDocParser;
import com.privavik.org.mozilla.javascript.CompilerEnvirons;
import com.privavik.org.mozilla.javascript.Node;
import com.privavik.org.mozilla.javascript.Parser;
import com.privavik.org.mozilla.javascript.ScriptOrFnNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.javascript.internal.core.codeassist.NullReporter;
import org.junit.Test;

/**
 * The outline and the index entries of a module and of a ScriptDoc file, and the patterns they
 * rest on.
 */
public class IndexingTest {

	/**
	 * Every call uses the project name "indexing", so each test's project replaces the previous
	 * one.
	 */
	private static List<String> outline(String path, String text) throws Exception {
		IProject project = Fixture.project("indexing", path, text); //$NON-NLS-1$
		return Fixture.outline(project, path);
	}

	/**
	 * Each expected call starts one of the calls; a name range, where given, is checked too.
	 */
	private static void assertHas(List<String> calls, String... expected) {
		// Matches by prefix, so "enterMethod bar " with its trailing space checks only the name,
		// while "enterType Foo [9,12]" also checks the range.
		for (String call : expected) {
			assertTrue(call + " in " + calls, calls.stream().anyMatch(c -> c.startsWith(call))); //$NON-NLS-1$
		}
	}

	@Test
	public void aModuleGivesItsTypesMethodsAndFields() throws Exception {
		// The first line of the text is 16 characters plus a newline, and the second is 13 plus a
		// newline, so the closing brace of Foo sits at 31; that is why the test expects "exitType
		// 32", just past the brace.
		List<String> calls = outline("a.js", "function Foo() {\n  this.x = 1;\n}\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "Foo.prototype.bar = function(a) { return a; };"); //$NON-NLS-1$
		assertHas(calls, "enterType Foo [9,12]", "enterField x [19,19]", "enterMethod bar ", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"entry JS_TYPE Foo", "entry JS_VAR Foo/x", "entry JS_FUNCTION Foo/bar", "exitType 32"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void theWalkEndsEachNodeWithItsOwnHook() {
		// The script contains a void expression and no return, so only endVisitVoid may fire; the
		// assertion also checks that it fires once.
		String text = "var z = void 0;"; //$NON-NLS-1$
		ScriptOrFnNode root = new Parser(new CompilerEnvirons(), new NullReporter()).parse(text, "v.js", 0); //$NON-NLS-1$
		final List<String> hooks = new ArrayList<String>();
		new JSASTVisitor() {
			@Override
			public void endVisitVoid(Node node) {
				hooks.add("void"); //$NON-NLS-1$
			}

			@Override
			public void endVisitReturn(Node node) {
				hooks.add("return"); //$NON-NLS-1$
			}
		}.visit(new FunctionMap(root), root);
		assertEquals(List.of("void"), hooks); //$NON-NLS-1$
	}

	@Test
	public void variablesLinkedBothWaysTakeMoreTypes() {
		// a and b refer to each other, so adding "Number" to a must reach b across the cycle; the
		// test can only finish if that propagation stops.
		JSVariableDescription a = new JSVariableDescription("a", 0, 1, null); //$NON-NLS-1$
		JSVariableDescription b = new JSVariableDescription("b", 2, 3, null); //$NON-NLS-1$
		a.addType(b);
		b.addType(a);
		a.addType(new JSVariableDescription("c", 4, 5, null)); //$NON-NLS-1$
		a.addType("Number"); //$NON-NLS-1$
		assertTrue(b.getTypes().contains("Number")); //$NON-NLS-1$
	}

	@Test
	public void aScriptDocModuleGivesWhatItsCommentsDescribe() throws Exception {
		// In a ScriptDoc file, an @id with @class gives a field and a JS_VAR entry under the plain
		// name, while the type and method keys carry the file name after "!" ahead of "Point".
		List<String> calls = outline("types.sdoc", "/**\n * @id Point\n * @class\n */\n\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "/**\n * @id Point.move\n * @method\n * @param {Number} dx\n */\n"); //$NON-NLS-1$
		assertHas(calls, "enterField Point ", "entry JS_VAR Point", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"entry JS_TYPE !types.sdocPoint", "entry JS_FUNCTION !types.sdocPoint/move"); //$NON-NLS-1$ //$NON-NLS-2$
		// A comment with no tags yields its text as the abstract, without the delimiters and
		// leading stars.
		assertEquals("Only text", SDocParser.parseComments("/**\n * Only text\n */\n").get(0).getCommentAbstract()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void objectLiteralsDojoAndTheModulePatternDeclareTypes() throws Exception {
		// In the object literal, the quoted key "cd" is reported from 17, the character after its
		// opening quote at 16. dojo.declare takes its type name from the string argument,
		// dojo.extend adds members to an existing constructor, and the function called at once
		// gives M the members of the object it returns.
		List<String> calls = outline("b.js", "var o = {ab: 1, \"cd\": 2};\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "dojo.declare(\"my.Cls\", null, {x: 1, run: function() {}});\n" //$NON-NLS-1$
				+ "function Base() { this.y = 0; }\ndojo.extend(Base, {extra: function() {}});\n" //$NON-NLS-1$
				+ "var M = function(){ return { meth: function(){} }; }();\n"); //$NON-NLS-1$
		assertHas(calls, "enterType o [4,5]", "enterField ab [9,10]", "enterField cd [17,18]", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"enterType my.Cls [39,46]", "entry JS_FUNCTION my.Cls/run", "entry JS_VAR my.Cls/x", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"entry JS_FUNCTION Base/extra", "entry JS_TYPE M", "entry JS_FUNCTION M/meth"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void docCommentsTypeAFunction() throws Exception {
		// The @return tag sets the function's types, in the multi-line comment as well as in the
		// one-line comment.
		Fixture.project("doc", "d.js", "/**\n * @param {String} a\n * @return {Boolean}\n */\nfunction check(a) {}\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "/** @return {Number} */\nfunction count() {}\n"); //$NON-NLS-1$
		List<IJSIndexEntry> entries = IndexSearcher.find("/doc", "JS_FUNCTION", "check", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of("Boolean"), ((AbstractTypedJSIndexEntry) entries.get(0)).getTypes()); //$NON-NLS-1$
		entries = IndexSearcher.find("/doc", "JS_FUNCTION", "count", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of("Number"), ((AbstractTypedJSIndexEntry) entries.get(0)).getTypes()); //$NON-NLS-1$
	}

	@Test
	public void aBrokenLineKeepsTheDeclarationsAroundIt() throws Exception {
		// The call opened by "foo(" is never closed, yet the var before f and the function after
		// it still produce entries.
		List<String> calls = outline("c.js", "var before = 1;\nfunction f() {\n  foo(\n}\nfunction after() {}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		assertHas(calls, "entry JS_VAR before", "entry JS_FUNCTION after"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
