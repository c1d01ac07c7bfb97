/*
 * Holds localized strings for the completion engine. When the class is initialized, the static
 * block calls NLS.initializeMessages, which fills each public static String field from the
 * properties bundle named by BUNDLE_NAME, matching bundle keys to field names.
 */
package org.eclipse.dltk.javascript.internal.core.codeassist.completion;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS finds the properties file through this name, so it has to match that file's package and
	 * base name.
	 */
	private static final String BUNDLE_NAME = "org.eclipse.dltk.javascript.internal.core.codeassist.completion.messages"; //$NON-NLS-1$

	/**
	 * Each field name is also its bundle key, so renaming a field means renaming its key too; NLS
	 * fills a field whose key is missing with a missing-message text instead of leaving it null.
	 */
	public static String JavaScriptCompletionEngine_0;
	public static String JavaScriptCompletionEngine_1;
	public static String JavaScriptCompletionEngine_12;
	public static String JavaScriptCompletionEngine_15;
	public static String JavaScriptCompletionEngine_18;
	public static String JavaScriptCompletionEngine_2;
	public static String JavaScriptCompletionEngine_21;
	public static String JavaScriptCompletionEngine_24;
	public static String JavaScriptCompletionEngine_27;
	public static String JavaScriptCompletionEngine_3;
	public static String JavaScriptCompletionEngine_30;
	public static String JavaScriptCompletionEngine_33;
	public static String JavaScriptCompletionEngine_34;
	public static String JavaScriptCompletionEngine_35;
	public static String JavaScriptCompletionEngine_36;
	public static String JavaScriptCompletionEngine_39;
	public static String JavaScriptCompletionEngine_42;
	public static String JavaScriptCompletionEngine_45;
	public static String JavaScriptCompletionEngine_48;
	public static String JavaScriptCompletionEngine_49;
	public static String JavaScriptCompletionEngine_50;
	public static String JavaScriptCompletionEngine_51;
	public static String JavaScriptCompletionEngine_52;
	public static String JavaScriptCompletionEngine_53;
	public static String JavaScriptCompletionEngine_56;
	public static String JavaScriptCompletionEngine_57;
	public static String JavaScriptCompletionEngine_60;
	public static String JavaScriptCompletionEngine_61;
	public static String JavaScriptCompletionEngine_62;
	public static String JavaScriptCompletionEngine_63;
	public static String JavaScriptCompletionEngine_66;
	public static String JavaScriptCompletionEngine_69;
	public static String JavaScriptCompletionEngine_70;
	public static String JavaScriptCompletionEngine_71;
	public static String JavaScriptCompletionEngine_72;
	public static String JavaScriptCompletionEngine_73;
	public static String JavaScriptCompletionEngine_76;
	public static String JavaScriptCompletionEngine_77;
	public static String JavaScriptCompletionEngine_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, because the class is used only for its static fields.
	 */
	private Messages() {
	}
}
