/*
 * Stand-in for DLTK's JavaScript plug-in (not served): written from this plug-in's callers.
 */
package org.eclipse.dltk.javascript.internal.core.codeassist;

/**
 * Helpers of JavaScript code assist.
 */
public class AssitUtils {

	/**
	 * Finds the dotted expression typed before a position, such as "a.b.c", "foo." or "fo".
	 */
	public static class PositionCalculator {

		private final String completion;

		/**
		 * @param flag
		 *            kept for the callers; this calculator does not use it
		 */
		public PositionCalculator(String content, int position, boolean flag) {
			int start = position;
			while (start > 0 && (Character.isJavaIdentifierPart(content.charAt(start - 1))
					|| content.charAt(start - 1) == '.')) {
				start--;
			}
			completion = content.substring(start, position);
		}

		public String getCompletion() {
			return completion;
		}

		/**
		 * Whether the expression names a member: it holds a dot.
		 */
		public boolean isMember() {
			return completion.indexOf('.') != -1;
		}
	}
}
