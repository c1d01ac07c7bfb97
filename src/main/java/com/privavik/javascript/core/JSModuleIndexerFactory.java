/*
 * Adapts the DLTK JavaScript parser's indexer-factory interface to JSModuleIndexer by passing
 * every argument straight to its constructor. The two overloads differ only in whether a file type
 * is supplied.
 */
package com.privavik.javascript.core;

import com.privavik.javascript.core.indexing.internal.JSModuleIndexer;
import com.privavik.org.mozilla.javascript.ScriptOrFnNode;

import org.eclipse.dltk.compiler.IIndexingRequestor;
import org.eclipse.dltk.compiler.ISourceElementRequestor;
import org.eclipse.dltk.internal.javascript.parser.IJSModuleIndexer;
import org.eclipse.dltk.internal.javascript.parser.IJSModuleIndexerFactory;

/**
 * Factory for the IJSModuleIndexer implementation.
 * 
 */
public class JSModuleIndexerFactory implements IJSModuleIndexerFactory {
	/* (non-Javadoc)
	 * @see org.eclipse.dltk.internal.javascript.parser.IJSModuleIndexerFactory#createIndexer(java.lang.String, org.eclipse.dltk.compiler.ISourceElementRequestor, org.eclipse.dltk.compiler.IIndexingRequestor, java.lang.String, com.privavik.org.mozilla.javascript.ScriptOrFnNode, int)
	 */
	public IJSModuleIndexer createIndexer(String moduleName,
			ISourceElementRequestor sourceElementRequestor,
			IIndexingRequestor indexingRequestor, String content, ScriptOrFnNode parseResult, int position) {
		// Arguments keep the order they arrive in. Nothing is checked, copied or defaulted here.
		return new JSModuleIndexer(moduleName, sourceElementRequestor, indexingRequestor, content, parseResult, position);
	}

	/**
	 * This overload carries a file type, such as the JS or ScriptDoc constants that Builtins
	 * passes, so callers can index sources other than plain JS.
	 */
	public IJSModuleIndexer createIndexer(String moduleName,
			ISourceElementRequestor sourceElementRequestor,
			IIndexingRequestor indexingRequestor, String content, ScriptOrFnNode parseResult, int position, int fileType) {
		return new JSModuleIndexer(moduleName, sourceElementRequestor, indexingRequestor, content, parseResult, position, fileType);
	}
}
