/*
 * Stand-in for DLTK's JavaScript plug-in (not served): written from this plug-in's callers.
 */
package org.eclipse.dltk.internal.javascript.parser;

import com.privavik.org.mozilla.javascript.ScriptOrFnNode;

import org.eclipse.dltk.compiler.IIndexingRequestor;
import org.eclipse.dltk.compiler.ISourceElementRequestor;

/**
 * Makes the indexer of a module from its parse tree.
 */
public interface IJSModuleIndexerFactory {

	IJSModuleIndexer createIndexer(String moduleName, ISourceElementRequestor sourceElementRequestor,
			IIndexingRequestor indexingRequestor, String content, ScriptOrFnNode parseResult, int position);
}
