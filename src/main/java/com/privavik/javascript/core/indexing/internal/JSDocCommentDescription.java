/*
 * Collects the type information read from one documentation comment: parameter entries keyed by
 * name, return types, general types and an optional base type. Callers fill it through the add and
 * set methods and read it back through getters. The getters return the live collections, so
 * changes made through them alter this object.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSDocCommentDescription {

	public static class ParamInfo {
		public String name;

		public List<String> types = new ArrayList<String>();
	}

	/**
	 * Keyed by ParamInfo.name, so a second entry with the same name replaces the first, and
	 * getParameters returns the entries in no fixed order.
	 */
	private final Map<String, ParamInfo> parameters = new HashMap<String, ParamInfo>();

	private final Set<String> returnTypes = new HashSet<String>();

	private final Set<String> types = new HashSet<String>();
	
	private String baseType = null;

	public void addParameter(ParamInfo info) {
		parameters.put(info.name, info);
	}

	public void addReturnType(String type) {
		returnTypes.add(type);
	}

	public void addReturnTypes(Collection<String> types) {
		returnTypes.addAll(types);
	}

	public void addType(String type) {
		types.add(type);
	}

	public void addTypes(Collection<String> types) {
		this.types.addAll(types);
	}

	public Collection<ParamInfo> getParameters() {
		return parameters.values();
	}

	public Map<String, ParamInfo> getParametersMap() {
		return parameters;
	}

	public Set<String> getReturnTypes() {
		return returnTypes;
	}

	public Set<String> getTypes() {
		return types;
	}

	/**
	 * The list passed in becomes the new entry's types list itself, so later changes to that list
	 * show through here.
	 */
	public void setParameter(String parameterName, List<String> parameterTypes) {
		ParamInfo info = new ParamInfo();
		info.name = parameterName;
		info.types = parameterTypes;
		addParameter(info);
	}

	public String getBaseType() {
		return baseType;
	}

	public void setBaseType(String baseType) {
		this.baseType = baseType;
	}
}
