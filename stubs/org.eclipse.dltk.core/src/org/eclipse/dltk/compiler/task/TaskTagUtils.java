/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.compiler.task;

import org.eclipse.core.runtime.Preferences;

/**
 * Default task tags (TODO, FIXME, XXX) of a plug-in's preferences.
 */
public class TaskTagUtils {

	public static final String TAGS = "taskTags"; //$NON-NLS-1$
	public static final String PRIORITIES = "taskPriorities"; //$NON-NLS-1$
	public static final String CASE_SENSITIVE = "taskCaseSensitive"; //$NON-NLS-1$

	@SuppressWarnings("deprecation")
	public static void initializeDefaultValues(Preferences preferences) {
		preferences.setDefault(TAGS, "TODO,FIXME,XXX"); //$NON-NLS-1$
		preferences.setDefault(PRIORITIES, "NORMAL,HIGH,NORMAL"); //$NON-NLS-1$
		preferences.setDefault(CASE_SENSITIVE, true);
	}
}
