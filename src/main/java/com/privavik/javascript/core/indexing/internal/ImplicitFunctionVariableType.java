/*
 * Function type assembled piece by piece from a name, parameters and return types, then turned
 * into a JSFunctionDescription on request.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ImplicitFunctionVariableType implements FunctionVariableType {

	private final String name;
	/**
	 * Keeps parameters in insertion order; adding a name again replaces its types but keeps its
	 * position.
	 */
	private final Map<String, Set<String>> parameters = new LinkedHashMap<String, Set<String>>();
	private final Set<Object> returnTypes = new HashSet<Object>();

	public ImplicitFunctionVariableType(String name) {
		this.name = name;
	}

	public void addParameter(String parameterName, Set<String> types) {
		parameters.put(parameterName, types);
	}

	public void addReturnType(Object type) {
		returnTypes.add(type);
	}

	public JSFunctionDescription getMethodDescription() {
		JSFunctionDescription toReturn = new JSFunctionDescription(this.name);
		toReturn.setParameters(parameters);
		// Return types are only set when at least one was added.
		if (returnTypes.size() != 0) {
			toReturn.addReturnTypes(returnTypes);
		}

		return toReturn;
	}

	@Override
	public String toString() {
		return "ImplicitFunctionVariableType: " + name;
	}

}
