/*
 * Checks that the fixture's platform start leaves the plug-in bundle active, its activator set and
 * both of its extension points registered.
 */
package com.privavik.javascript.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class StartTest {

	@Test
	public void thePlatformStartsThePlugInWithItsExtensionPoints() throws Exception {
		// The method is empty: calling it loads Fixture, whose static block starts the platform
		// once per test run.
		Fixture.start();
		assertEquals(Bundle.ACTIVE, Platform.getBundle(Activator.PLUGIN_ID).getState());
		assertNotNull(Activator.getDefault());
		assertNotNull(Platform.getExtensionRegistry().getExtensionPoint("com.privavik.javascript.core.epl.library")); //$NON-NLS-1$
		assertNotNull(Platform.getExtensionRegistry().getExtensionPoint("com.privavik.javascript.core.epl.builtInLocation")); //$NON-NLS-1$
	}
}
