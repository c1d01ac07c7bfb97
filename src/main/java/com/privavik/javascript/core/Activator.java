/*
 * Keeps the running plug-in in a static field that start sets and stop clears, so getDefault
 * returns null before the platform starts the bundle and after it stops.
 */
package com.privavik.javascript.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.privavik.javascript.core"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the running plug-in.
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
