/*
 * Implements every source element callback with an empty body, so the indexer's outline calls go
 * nowhere; Host.index passes it when only the index entries are wanted, and they go into the
 * project index.
 */
package com.privavik.javascript.core.indexing.internal;

import org.eclipse.dltk.compiler.ISourceElementRequestor;

/**
 * A requestor that ignores the outline, for indexing runs that want only the index entries.
 */
public class SourceElementRequestorStub implements ISourceElementRequestor {

	public void enterModule() {
	}

	public void exitModule(int declarationEnd) {
	}

	public void enterType(TypeInfo typeInfo) {
	}

	public void exitType(int declarationEnd) {
	}

	public void enterMethod(MethodInfo methodInfo) {
	}

	public void exitMethod(int declarationEnd) {
	}

	public void enterField(FieldInfo fieldInfo) {
	}

	public void exitField(int declarationEnd) {
	}

	public void acceptTypeReference(char[] typeName, int sourcePosition) {
	}

	public void acceptFieldReference(char[] fieldName, int sourcePosition) {
	}

	public void acceptMethodReference(char[] methodName, int argCount, int sourcePosition,
			int sourceEndPosition) {
	}
}
