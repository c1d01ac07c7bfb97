/*
 * A tree of scopes over parsed JavaScript nodes, where each scope holds its parent, children and a
 * map from name to variable description. Lookup walks up through parents to the root, and the root
 * creates a "window" variable on first request. Registering a variable either replaces a local
 * entry, merges into an ancestor's entry or adds a new local one. Equality and hashing depend only
 * on the node.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.org.mozilla.javascript.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSScope {
	private final Node node;
	private final JSScope parent;
	private final List<JSScope> children = new ArrayList<JSScope>(0);
	private final Map<String, JSVariableDescription> variables = new HashMap<String, JSVariableDescription>();
	private int startPosition;
	private int endPosition;
	private boolean reportExternalMethods;

	public JSScope(Node node, JSScope parent) {
		this.node = node;
		this.parent = parent;
	}

	public void addChild(JSScope scope) {
		// The duplicate check uses equals, so two scopes over the same node count as one child.
		if (!children.contains(scope))
			children.add(scope);
	}

	/**
	 * Compares class and node only, so positions, variables, children and parent play no part;
	 * hashCode follows the same rule.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JSScope other = (JSScope) obj;
		if (node == null) {
			if (other.node != null)
				return false;
		} else if (!node.equals(other.node))
			return false;
		return true;
	}

	public List<JSScope> getChildren() {
		return children;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public Node getNode() {
		return node;
	}

	public JSScope getParent() {
		return parent;
	}

	public int getStartPosition() {
		return startPosition;
	}

	/**
	 * Looks in this scope, then in each parent up to the root. For example, a name missing from a
	 * function scope is looked up in its parent. Only the root creates "window", at offsets 0 and
	 * 0, and it stores it so that later lookups return the same object.
	 */
	public JSVariableDescription getVariableDescription(String name) {
		JSVariableDescription result = variables.get(name);
		if (result == null && "window".equals(name) && isRootScope()) {
			result = new JSVariableDescription("window", 0, 0, null);
			variables.put("window", result);
		}
		if (result == null && !isRootScope() && getParent() != null)
			result = getParent().getVariableDescription(name);
		return result;
	}

	public Map<String, JSVariableDescription> getVariables() {
		if (variables == null)
			return Collections.emptyMap();
		return variables;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((node == null) ? 0 : node.hashCode());
		return result;
	}

	public boolean isReportExternalMethods() {
		return reportExternalMethods;
	}

	public boolean isRootScope() {
		if (parent == null)
			return true;
		return false;
	}

	/**
	 * Three cases. A name already in this scope is replaced by info, which may first take the old
	 * offsets. Otherwise, if an ancestor has the name, that entry's mergeInto is called with info
	 * and nothing is stored here. Otherwise info is stored in this scope.
	 */
	public void registerVariable(JSVariableDescription info,
			boolean overridePositionAllowed) {
		JSVariableDescription result = variables.get(info.getName());
		if (result != null) {
			JSVariableDescription oldInfo = result;
			if (overridePositionAllowed
					& shouldMergePositions(oldInfo, info)) {
				info.setStartOffset(oldInfo.getStartOffset());
				info.setEndOffset(oldInfo.getEndOffset());
			}
			variables.put(info.getName(), info);
		}
		if (result == null && !isRootScope() && getParent() != null) {
			result = getParent().getVariableDescription(info.getName());
			if (result != null) {
				result.mergeInto(info);
			}
		}
		if (result == null)
			variables.put(info.getName(), info);
	}

	/**
	 * Keeps the old offsets unless the old entry is implicit and the new one explicit, and then
	 * only when the old start is above zero. For example, old start 40 gives true, old start 0
	 * gives false, and old implicit against new explicit gives false.
	 */
	private boolean shouldMergePositions(JSVariableDescription oldInfo,
			JSVariableDescription info) {
		if (oldInfo.getIsImplicit() && !info.getIsImplicit())
			return false;
		else if (oldInfo.getStartOffset() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Unlike registerVariable, ignores ancestors and always stores info in this scope, with the
	 * same offset rule.
	 */
	public void registerVariableInCurrentScope(JSVariableDescription info) {
		JSVariableDescription oldInfo = variables.get(info.getName());

		if (oldInfo != null) {
			if (shouldMergePositions(oldInfo, info)) {
				info.setStartOffset(oldInfo.getStartOffset());
				info.setEndOffset(oldInfo.getEndOffset());
			}
			variables.put(info.getName(), info);
		} else {
			variables.put(info.getName(), info);
		}
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	public void setReportExternalMethods(boolean reportExternalMethods) {
		this.reportExternalMethods = reportExternalMethods;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}
}
