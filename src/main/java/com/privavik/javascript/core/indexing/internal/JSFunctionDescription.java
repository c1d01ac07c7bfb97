/*
 * Holds what indexing gathered about one function: name, modifiers, source offsets, parameters
 * with their possible types, and return types. Parameters sit in an insertion-ordered map from
 * name to a set of type names, so declaration order is kept and repeated types collapse.
 * asDLTKMethodInfo turns this into the DLTK requestor's MethodInfo record.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.dltk.compiler.ISourceElementRequestor;

public class JSFunctionDescription {
	private int modifiers;

	private String name;

	private int nameSourceStart;

	private int nameSourceEnd;

	private int declarationStart;

	/**
	 * setParameters can swap in any map, and the parameter order then follows that map's
	 * iteration.
	 */
	private Map<String, Set<String>> parameters = new LinkedHashMap<String, Set<String>>();

	/**
	 * Typed as Object so that both plain type-name strings and other type objects fit; being a
	 * set, duplicates collapse.
	 */
	private final Set<Object> returnTypes = new HashSet<Object>();

	private boolean isImplicit;
	
	public JSFunctionDescription() {
	}

	public JSFunctionDescription(String name) {
		this.name = name;
	}

	public JSFunctionDescription(String name, int modifiers) {
		this.modifiers = modifiers;
		this.name = name;
	}

	/**
	 * Adds the name with an empty type set only when it is absent, so existing types survive; e.g.
	 * after addParameterType("a", "Number") a later addParameter("a") leaves a mapped to {Number}.
	 */
	public void addParameter(String paramName) {
		if (parameters.get(paramName) == null)
			parameters.put(paramName, new HashSet<String>());
	}

	/**
	 * The parameter is created on first use, so no earlier addParameter call is needed.
	 */
	public void addParameterType(String paramName, String paramType) {
		addParameter(paramName);
		Set<String> paramTypes = parameters.get(paramName);
		paramTypes.add(paramType);
	}

	public void addParameterTypes(String paramName, List<String> paramTypes) {
		addParameter(paramName);
		Set<String> currentParamTypes = parameters.get(paramName);
		currentParamTypes.addAll(paramTypes);
	}

	public void addReturnTypes(Collection<Object> types) {
		returnTypes.addAll(types);
	}

	public void addStringReturnTypes(Collection<String> types) {
		returnTypes.addAll(types);
	}

	/**
	 * Modifiers and return types are not carried over, and parameterNames keeps MethodInfo's
	 * default when there are no parameters.
	 */
	public ISourceElementRequestor.MethodInfo asDLTKMethodInfo() {
		ISourceElementRequestor.MethodInfo result = new ISourceElementRequestor.MethodInfo();
		result.name = name;
		result.declarationStart = declarationStart;
		result.nameSourceStart = nameSourceStart;
		result.nameSourceEnd = nameSourceEnd;

		if (parameters != null && parameters.size() != 0)
			result.parameterNames = parameters.keySet().toArray(
					new String[parameters.size()]);
		return result;
	}

	public int getDeclarationStart() {
		return declarationStart;
	}

	public int getModifiers() {
		return modifiers;
	}

	public String getName() {
		return name;
	}

	public int getNameSourceEnd() {
		return nameSourceEnd;
	}

	public int getNameSourceStart() {
		return nameSourceStart;
	}

	public Map<String, Set<String>> getParameters() {
		return parameters;
	}

	/**
	 * Builds a new list on each call, so callers may change it freely; element order follows
	 * HashSet iteration and is unspecified.
	 */
	public List<Object> getReturnTypes() {
		List<Object> toReturn = new ArrayList<Object>();
		toReturn.addAll(returnTypes);

		return toReturn;
	}

	public boolean isImplicit() {
		return isImplicit;
	}

	public void mergeInto(JSFunctionDescription source) {
	}

	public void setDeclarationStart(int declarationStart) {
		this.declarationStart = declarationStart;
	}

	public void setImplicit(boolean isImplicit) {
		this.isImplicit = isImplicit;
	}

	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameSourceEnd(int nameSourceEnd) {
		this.nameSourceEnd = nameSourceEnd;
	}

	public void setNameSourceStart(int nameSourceStart) {
		this.nameSourceStart = nameSourceStart;
	}

	/**
	 * Only registers names; types of names already present are kept, and a name repeated in the
	 * list is added once.
	 */
	public void setParameterNames(List<String> parameters) {
		for (String paramName : parameters) {
			addParameter(paramName);
		}
	}

	public void setParameters(Map<String, Set<String>> parameters) {
		this.parameters = parameters;
	}
}
