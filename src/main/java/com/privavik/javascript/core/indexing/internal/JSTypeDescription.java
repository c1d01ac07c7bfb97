/*
 * Describes a type found during indexing: its name, supertypes, fields, directly added methods and
 * source offsets. Methods come from two sources: directMethods, and fields whose variable type
 * StructureUtils reports as a function type. getMethods joins both sources, while getFields leaves
 * function-typed fields out or strips their function types. The function-scope constructor takes
 * its offsets from the constructor's FunctionNode.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.org.mozilla.javascript.FunctionNode;
import com.privavik.org.mozilla.javascript.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSTypeDescription {

	private final String name;
	private final boolean isSlave;
	private boolean isExternal;
	private JSScope constructorScope;
	private boolean isObjectLiteral = false;

	private final Map<String, JSFunctionDescription> directMethods = new HashMap<String, JSFunctionDescription>(
			0);

	private final Map<String, JSVariableDescription> fields = new HashMap<String, JSVariableDescription>();

	private final List<Object> superTypes = new ArrayList<Object>();
	private int nameSourceStart;
	private int nameSourceEnd;
	private int declarationStart;
	private Node sourceNode;

	public JSTypeDescription(String name, boolean isSlave) {
		this.name = name;
		this.isSlave = isSlave;
	}

	/**
	 * The scope's node must be a FunctionNode. Name offsets get the same +1 shift as
	 * JSFunctionScope.asDLTKMethodInfo, e.g. nameStart 9 becomes 10.
	 */
	public JSTypeDescription(String name, JSFunctionScope constructorScope) {
		this.name = name;
		this.isSlave = false;
		this.constructorScope = constructorScope;
		setDeclarationStart(((FunctionNode) constructorScope.getNode())
				.getEncodedSourceStart());
		setNameSourceStart(((FunctionNode) constructorScope.getNode()).nameStart + 1);
		setNameSourceEnd(((FunctionNode) constructorScope.getNode()).nameEnd + 1);
	}

	/**
	 * Always marks info as a field. When the name already exists, the stored entry stays in the
	 * map, its mergeInto is called with the new one, and the new object is not stored.
	 */
	public void addField(JSVariableDescription variableInfo) {
		variableInfo.setField(true);
		JSVariableDescription oldInfo = fields.get(variableInfo.getName());
		if (oldInfo != null) {
			oldInfo.mergeInto(variableInfo);
		} else {
			fields.put(variableInfo.getName(), variableInfo);
		}
	}

	/**
	 * Keyed by name, so the first description added under a name stays stored; a later one is only
	 * passed to the stored one's mergeInto.
	 */
	public void addMethod(JSFunctionDescription methodInfo) {
		JSFunctionDescription oldInfo = directMethods.get(methodInfo.getName());
		if (oldInfo != null)
			oldInfo.mergeInto(methodInfo);
		else
			directMethods.put(methodInfo.getName(), methodInfo);
	}

	public void addSupertypes(List<Object> supertypes) {
		superTypes.addAll(supertypes);
	}

	public void addSupertype(Object supertype) {
		this.superTypes.add(supertype);
	}

	public JSScope getConstructorScope() {
		return constructorScope;
	}

	public int getDeclarationStart() {
		return declarationStart;
	}

	JSVariableDescription getField(String name) {
		return fields.get(name);
	}

	/**
	 * Returns the shared empty list when there are no fields. Each field without a function type
	 * is cloned and gets its comment information applied to the clone; if cloning or that step
	 * throws, the trace is printed and the field is left out. Function-typed fields go through
	 * removeFunctionTypes and are dropped when that returns null.
	 */
	public List<JSVariableDescription> getFields() {
		if (fields.size() == 0) {
			return Collections.emptyList();
		}
		List<JSVariableDescription> result = new ArrayList<JSVariableDescription>();
		for (JSVariableDescription description : fields.values()) {
			FunctionVariableType functionType = StructureUtils
					.hasFunctionType(description);
			if (functionType == null) {
				try {
					JSVariableDescription copy = (JSVariableDescription) description
							.clone();

					if (copy.getComment() != null)
						StructureUtils
								.addCommentInformationToVariableDescription(copy,
										copy.getComment());
					result.add(copy);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			} else {
				JSVariableDescription pureField =

				StructureUtils.removeFunctionTypes(description);
				if (pureField != null)
					result.add(pureField);
			}
		}
		return result;
	}

	public boolean getIsExternal() {
		return isExternal;
	}

	public boolean getIsSlave() {
		return isSlave;
	}

	/**
	 * Lists direct methods first, then one entry for each function-typed field that has a method
	 * description. The descriptions taken from fields are changed in place, not copied.
	 */
	public List<JSFunctionDescription> getMethods() {
		List<JSFunctionDescription> result = new ArrayList<JSFunctionDescription>();
		result.addAll(directMethods.values());
		for (JSVariableDescription fieldDescription : fields.values()) {
			FunctionVariableType functionType = StructureUtils
					.hasFunctionType(fieldDescription);
			if (functionType != null) {
				JSFunctionDescription description = functionType
						.getMethodDescription();
				if (description == null)
					continue;
				if (fieldDescription.getComment() != null) {
					StructureUtils.addCommentInformationToFunctionDescription(
							description, fieldDescription.getComment());
				}
				// Offsets come from the field when the name start is 0 or the name range is empty.
				// For example, nameSourceStart 0 with field offsets 120–125 gives name and
				// declaration start 120 and name end 125.
				if (description.getNameSourceStart() == 0
						|| description.getNameSourceStart() == description
								.getNameSourceEnd()) {
					description.setNameSourceStart(fieldDescription
							.getStartOffset());
					description.setDeclarationStart(fieldDescription
							.getStartOffset());
					description.setNameSourceEnd(fieldDescription.getEndOffset());
				}
				if (description != null) {
					// Renamed to the field's name, so the method is listed under the property it
					// is stored in, and it takes the field's implicit flag.
					description.setName(fieldDescription.getName());
					description
							.setImplicit(fieldDescription.getIsImplicit());
					result.add(description);
				}
			}
		}
		return result;
	}

	public int getNameSourceEnd() {
		return nameSourceEnd;
	}

	public int getNameSourceStart() {
		return nameSourceStart;
	}

	/**
	 * Unlike getFields, a live view of all fields with no filtering or copying.
	 */
	Collection<JSVariableDescription> getOriginalFields() {
		return fields.values();
	}

	public Node getSourceNode() {
		return sourceNode;
	}

	/**
	 * The live list, so changes made by callers alter this type's supertypes.
	 */
	public List<Object> getSupertypes() {
		return superTypes;
	}

	public String getTypeName() {
		return name;
	}

	public boolean isObjectLiteral() {
		return isObjectLiteral;
	}

	public void mergeInto(JSTypeDescription source) {
	}

	void removeField(String name) {
		fields.remove(name);
	}

	public void setDeclarationStart(int declarationStart) {
		this.declarationStart = declarationStart;
	}

	public void setExternal(boolean isExternal) {
		this.isExternal = isExternal;
	}

	public void setNameSourceEnd(int nameSourceEnd) {
		this.nameSourceEnd = nameSourceEnd;
	}

	public void setNameSourceStart(int nameSourceStart) {
		this.nameSourceStart = nameSourceStart;
	}

	public void setObjectLiteral(boolean isObjectLiteral) {
		this.isObjectLiteral = isObjectLiteral;
	}

	public void setSourceNode(Node node) {
		sourceNode = node;
	}

}
