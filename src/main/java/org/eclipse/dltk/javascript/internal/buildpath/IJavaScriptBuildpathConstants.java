package org.eclipse.dltk.javascript.internal.buildpath;

/**
 * Container paths whose first segment equals this id are treated as library containers.
 */
public interface IJavaScriptBuildpathConstants {

	/**
	 * Buildpath container id for JavaScript library container
	 */
	public String LIBRARY_CONTAINER_ID = "com.privavik.javascript.core.LIBRARY";
}
