package com.privavik.javascript.core.indexing.internal;

import java.util.Set;

public interface IReferenceVariableType {

	public int getType();

	/**
	 * Evaluates given variable type
	 * 
	 * @param localIndex
	 *            local index is used to lookup local entries
	 * @param resolvingContext
	 */
	public Set<String> resolve(String projectName, String currentModuleName, ILocalIndex localIndex, ReferenceResolvingContext resolvingContext);

	/**
	 * Implementations write what their StructureReader constructor reads back, in the same order.
	 */
	public void serializeData(StructureWriter writer);
}
