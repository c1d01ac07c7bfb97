/*
 * Registers default preferences: strict mode off, plus the default task tag values that the DLTK
 * utility writes into the same preference store.
 */
package com.privavik.javascript.core;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.dltk.compiler.task.TaskTagUtils;

/**
 * Initializes default preferences.
 * 
 */
public class CoreInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		Preferences preferences = Activator.getDefault()
				.getPluginPreferences();
		preferences.setDefault("USE_STRICT_MODE", false); //$NON-NLS-1$
		TaskTagUtils.initializeDefaultValues(preferences);
	}

}
