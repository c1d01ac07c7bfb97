/*
 * Stand-in for the DLTK JavaScript plug-in's JSDocHelper (not served): hands the comment on to JSDT's own parser.
 */
package org.eclipse.dltk.internal.javascript.parser;

import org.eclipse.wst.jsdt.core.ast.IJsDoc;
import org.eclipse.wst.jsdt.internal.compiler.DefaultErrorHandlingPolicies;
import org.eclipse.wst.jsdt.internal.compiler.ast.JavadocReturnStatement;
import org.eclipse.wst.jsdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.wst.jsdt.internal.compiler.parser.JavadocParser;
import org.eclipse.wst.jsdt.internal.compiler.parser.Parser;
import org.eclipse.wst.jsdt.internal.compiler.parser.Scanner;
import org.eclipse.wst.jsdt.internal.compiler.parser.TerminalTokens;
import org.eclipse.wst.jsdt.internal.compiler.problem.DefaultProblemFactory;
import org.eclipse.wst.jsdt.internal.compiler.problem.ProblemReporter;

/**
 * Parses JSDoc comments with JSDT's JavadocParser.
 */
public class JSDocHelper {

	/**
	 * Returns the JSDT Javadoc (a {@code org.eclipse.wst.jsdt.internal.compiler.ast.Javadoc}) of
	 * the last doc comment in the given text, with offsets into that text, or null if there is
	 * none.
	 */
	public static IJsDoc parseJSDoc(String comment) {
		if (comment == null) {
			return null;
		}
		try {
			CompilerOptions options = new CompilerOptions();
			options.docCommentSupport = true;
			Parser parser = new Parser(new ProblemReporter(
					DefaultErrorHandlingPolicies.proceedWithAllProblems(), options,
					new DefaultProblemFactory()), false) {
				@Override
				protected JavadocParser createJavadocParser() {
					return new JavadocParser(this) {
						// JSDT places the return statement on the type's last token; callers read
						// the text after it, so it is put on the @return tag itself.
						@Override
						protected Object createReturnStatement() {
							return new JavadocReturnStatement(this.tagSourceStart, this.tagSourceEnd);
						}
					};
				}
			};
			// Scanning the text alone records its comments and line ends.
			char[] source = comment.toCharArray();
			Scanner scanner = parser.scanner;
			scanner.recordLineSeparator = true;
			scanner.setSource(source);
			while (scanner.getNextToken() != TerminalTokens.TokenNameEOF) {
				// skip
			}
			// Doc comments are the ones recorded with a positive end.
			int last = scanner.commentPtr;
			while ((last >= 0) && (scanner.commentStops[last] < 0)) {
				last--;
			}
			if (last < 0) {
				return null;
			}
			JavadocParser javadocParser = parser.javadocParser;
			javadocParser.reportProblems = false;
			javadocParser.scanner.setSource(source);
			javadocParser.checkDeprecation(last);
			return javadocParser.docComment;
		} catch (Exception e) {
			return null;
		}
	}
}
