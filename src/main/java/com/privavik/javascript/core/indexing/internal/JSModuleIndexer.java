/*
 * Builds a scope tree and a table of inferred types from one parsed JavaScript module, or for the
 * SDOC file type from its doc comments alone, and sends them to the DLTK source-element and
 * indexing requestors. index() runs three phases that share this object's fields: two AST walks by
 * IndexingVisitor, then postProcess, then report. During the walks each construct registers
 * variables into the current JSScope and may add JSTypeDescription entries to the types,
 * slaveTypes or externalTypes maps, with calculateTypes inferring types from assigned values.
 * postProcess links function scopes to the variables and types that hold them. A finalPosition of
 * Integer.MAX_VALUE selects global mode, which emits the outline and every index entry; any other
 * value records the scope at that offset and reports only the variables visible from it.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;
import com.privavik.org.mozilla.javascript.FunctionNode;
import com.privavik.org.mozilla.javascript.Node;
import com.privavik.org.mozilla.javascript.ScriptOrFnNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;

import org.eclipse.dltk.compiler.IIndexingRequestor;
import org.eclipse.dltk.compiler.ISourceElementRequestor;
import org.eclipse.dltk.internal.javascript.parser.IJSModuleIndexer;

public class JSModuleIndexer implements IJSModuleIndexer {

	/**
	 * Values of fileType: index() calls indexJavaScript for 0 and indexScriptDoc for 1, and does
	 * nothing for any other value.
	 */
	public static final int JS_FILE_TYPE = 0;
	public static final int SDOC_FILE_TYPE = 1;

	private ISourceElementRequestor sourceElementRequestor;
	private IIndexingRequestor indexingRequestor;
	private String content;
	private ScriptOrFnNode parseResult;
	/**
	 * Source offset handed to the first walk; exactly Integer.MAX_VALUE turns the whole run into
	 * global mode (see globalMode).
	 */
	private int finalPosition;
	private JSScope rootScope;
	/**
	 * Scope that declarations are registered into during the walks; beginScope and endCurrentScope
	 * move it down and up the tree, and getCurrentScope falls back to rootScope while it is null.
	 */
	private JSScope currentScope;
	/**
	 * Set by the first walk only in local mode; localReport reports the chain of scopes from here
	 * up to the root.
	 */
	private JSScope scopeAtFinalPosition;

	/**
	 * Passed to every ASTUtils.getNodeChildren call; only indexJavaScript creates it, so the SDOC
	 * path runs without it.
	 */
	private FunctionMap functionMap;

	/**
	 * Visitor callbacks that build the scope tree: function, object-literal and with nodes open
	 * child scopes that the matching end callbacks close, while declarations, assignments,
	 * returns, calls and name occurrences register variables, types and LocalReferences on the
	 * enclosing indexer.
	 */
	private class IndexingVisitor extends JSASTVisitor {
		private Node lastEnterWithNode;

		public IndexingVisitor(int position) {
			super(position);
		}

		/**
		 * An unnamed function takes its scope name from the visitor stack: the top node if it has
		 * type 38, else the node below it if that has type 38; if instead the node below the top
		 * has type 37, the scope is flagged as an anonymous function call, which resolveThis maps
		 * to the root scope. With fewer than two stack entries the name stays empty.
		 */
		public boolean startVisitFunction(Node node) {
			if (!(node instanceof FunctionNode))
				return true;
			boolean anonymousFunctionCall = false;
			String name = null;
			if (((FunctionNode) node).getFunctionName() == null
					|| ((FunctionNode) node).getFunctionName().length() == 0) {
				Stack<Node> stack = getCurrentStack();
				if (stack.size() >= 2) {
					if (stack.get(stack.size() - 1).getType() == 38) {
						name = stack.get(stack.size() - 1).getString();
					} else if (stack.get(stack.size() - 2).getType() == 38) {
						name = stack.get(stack.size() - 2).getString();
					} else if (stack.get(stack.size() - 2).getType() == 37){
						anonymousFunctionCall=true;
					}
				}
			}
			if (name == null) {
				name = "";
			}
			JSFunctionScope scope = new JSFunctionScope(node, name,
					getCurrentScope());
			scope.setAnonymousFunctionCall(anonymousFunctionCall);
			// A named function is registered as a variable of the enclosing scope, because
			// beginScope has not run yet; its FunctionNodeVariableType is also recorded on the
			// FunctionNode by registerLocalVariable, which postProcess needs to link the scope
			// back to this variable.
			if (((FunctionNode) node).getFunctionName() != null
					&& ((FunctionNode) node).getFunctionName().length() != 0) {
				FunctionNode functionNode = (FunctionNode) node;
				String variableName = ((FunctionNode) node).getFunctionName();
				FunctionNodeVariableType type = new FunctionNodeVariableType(
						functionNode);
				String comment = StructureUtils.findComment(content,
						functionNode.nameStart);
				// Both offsets are the FunctionNode name positions shifted by one, so a name with
				// nameStart 4 and nameEnd 7 is stored as 5 to 8.
				JSVariableDescription description = new JSVariableDescription(
						variableName, functionNode.nameStart + 1,
						functionNode.nameEnd + 1, comment);
				description.addType(type);
				registerLocalVariable(description);
			}
			// allScopes lets postProcess find the scope of each FunctionNode, including the
			// functions of module-pattern calls.
			allScopes.put((FunctionNode) node, scope);
			beginScope(scope);
			ScriptOrFnNode fnNode = (ScriptOrFnNode) node;
			// Runs after beginScope, so parameters and var names land in the new function scope,
			// not its parent.
			registerScOrFunctionLocalVariables(scope, fnNode);

			return true;
		}

		/**
		 * The script root opens no scope of its own; its declared names go straight into
		 * rootScope.
		 */
		public boolean startVisitScriptNode(Node node) {
			if (!(node instanceof ScriptOrFnNode))
				return true;
			registerScOrFunctionLocalVariables(rootScope, (ScriptOrFnNode) node);
			return true;
		}

		/**
		 * Pairs an object literal's property names, read as an Object[] from the first
		 * property-list item, with their end positions from the next item (a List) and with the
		 * literal's children by index, and registers each String-named property in scope. A
		 * missing item, fewer positions than names or a child count different from the name count
		 * registers nothing; a non-Integer position returns at that property, keeping those
		 * registered before it.
		 */
		private void registerObjectLitLocalVariables(JSScope scope, Node node) {
			Node.PropListItem propHead = node.getPropertyListHead();
			if (propHead == null)
				return;
			Object value = propHead.objectValue;
			if (!(value instanceof Object[]))
				return;
			Object[] names = (Object[]) value;
			Node.PropListItem nextPropItem = propHead.next;
			if (nextPropItem == null)
				return;
			Object nextValue = nextPropItem.objectValue;
			if (!(nextValue instanceof List))
				return;
			List positions = (List) nextValue;
			if (positions.size() < names.length)
				return;
			List<Node> children = ASTUtils.getNodeChildren(functionMap, node);
			if (names.length != children.size())
				return;
			for (int i = 0; i < names.length; i++) {
				if (names[i] instanceof String) {
					Object pos = positions.get(i);
					if (!(pos instanceof Integer))
						return;
					// Worked example: a stored position of 10 for the name "ab" gives position 9
					// and start 9 - 2 + 1 = 8, so the variable spans offsets 8 to 9.
					int position = ((Integer) pos).intValue() - 1;
					String name = (String) names[i];
					int start = position - name.length() + 1;
					Node rightPart = children.get(i);
					String comment = StructureUtils.findComment(content,
							position);
					JSVariableDescription variableDescription = new JSVariableDescription(
							name, start, position, comment);
					Set<Object> fieldTypes = calculateTypes(rightPart, name);
					if (fieldTypes != null && fieldTypes.size() != 0) {
						variableDescription.addTypes(fieldTypes);
					}
					scope.registerVariable(variableDescription, false);
				}
			}
		}

		/**
		 * Registers every parameter and var name of the node into scope. Offsets come from the
		 * node's position records, moved inward by one at each end, so start 4 and end 9 become 5
		 * and 8. For a function with a doc comment, types listed in the parsed comment for a
		 * parameter of the same name are added to that variable.
		 */
		private void registerScOrFunctionLocalVariables(JSScope scope,
				ScriptOrFnNode fnNode) {
			JSDocCommentDescription parsedComment = null;
			if (fnNode instanceof FunctionNode) {
				String comment = ((FunctionNode) fnNode).getFunctionComments();
				if (comment != null && comment.length() != 0) {
					parsedComment = StructureUtils.parseComment(comment);
				}
			}
			int varCount = fnNode.getParamAndVarCount();
			for (int i = 0; i < varCount; i++) {
				String varName = fnNode.getParamOrVarName(i);
				ScriptOrFnNode.Position varPosition = fnNode.getPosition(i);
				String comment = StructureUtils.findComment(content,
						varPosition.start + 1);
				JSVariableDescription varInfo = new JSVariableDescription(
						varName, varPosition.start + 1, varPosition.end - 1,
						comment);
				if (parsedComment != null) {
					JSDocCommentDescription.ParamInfo paramInfo = parsedComment
							.getParametersMap().get(varName);
					if (paramInfo != null) {
						List<String> typesFromComment = paramInfo.types;
						if (typesFromComment != null
								&& typesFromComment.size() != 0) {
							for (String typeFromComment : typesFromComment) {
								varInfo.addType(typeFromComment);
							}
						}
					}
				}
				scope.registerVariable(varInfo, false);
			}
		}

		/**
		 * Filters on FunctionNode exactly as startVisitFunction does, so every scope opened there
		 * is closed here and no other node closes one.
		 */
		public void endVisitFunction(Node node) {
			if (!(node instanceof FunctionNode))
				return;
			endCurrentScope();
		}

		/**
		 * Handles a type-8 node with exactly two children: a type-48 first child becomes an
		 * implicit variable typed from the second child, and any other first child returns false
		 * so this node's children are not visited. The name ends at getPosition(), so "x" at
		 * position 12 spans 11 to 12.
		 */
		public boolean startVisitSetNameNode(Node node) {
			if (node.getType() == 8) {
				List<Node> nodeChildren = ASTUtils.getNodeChildren(
						functionMap, node);
				if (nodeChildren.size() == 2) {
					Node nameChild = nodeChildren.get(0);
					if (nameChild.getType() == 48) {
						String variableName = nameChild.getString();
						JSVariableDescription varInfo = new JSVariableDescription(
								variableName, nameChild.getPosition()
										- variableName.length(), nameChild
										.getPosition(), null);
						varInfo.setImplicit(true);
						// The range from the name's start to its end position is passed on as the
						// name source range of any object-literal type built for the value.
						Set<Object> types = calculateTypes(nodeChildren.get(1),
								variableName, new ScriptOrFnNode.Position(
										nameChild.getStart(), nameChild
												.getPosition()));
						if (types != null && types.size() != 0) {
							varInfo.addTypes(types);
						}
						registerLocalVariable(varInfo);
					} else
						return false;
				}
			}
			return true;
		}

		/**
		 * For a type-118 declaration, registers each type-38 child as a variable spanning its name
		 * from getStart(), with the comment found before the declaration and with types taken from
		 * a single initializer child. The first child of another type returns, leaving later
		 * children unregistered.
		 */
		public boolean startVisitVarDeclaration(Node node) {
			if (node.getType() == 118) {
				List<Node> nodeChildren = ASTUtils.getNodeChildren(
						functionMap, node);
				if (nodeChildren.size() < 1)
					return true;
				for (Node nameChild : nodeChildren) {
					if (nameChild.getType() == 38) {
						String variableName = nameChild.getString();
						String comment = null;
						if (node.getPosition() != 0) {
							comment = StructureUtils.findComment(content, node
									.getPosition());
						}
						int endOffset = nameChild.getStart()
								+ variableName.length();
						JSVariableDescription varInfo = new JSVariableDescription(
								variableName, nameChild.getStart(), endOffset,
								comment);
						List<Node> children = ASTUtils.getNodeChildren(
								functionMap, nameChild);
						if (children.size() == 1) {
							// The range comes from the same name already in the current scope;
							// startVisitFunction and startVisitScriptNode register all var names
							// on entry, so this lookup can find that earlier entry and reuse its
							// offsets for a literal type built from the initializer.
							Set<Object> types = calculateTypes(children.get(0),
									variableName, getPositionFromScope(
											variableName, getCurrentScope()));
							if (types != null && types.size() != 0) {
								varInfo.addTypes(types);
							}
						}
						registerLocalVariable(varInfo, false);
					} else
						return true;
				}
			}
			return true;
		}

		/**
		 * Looks only at the given scope's own variable map, not its parents, and returns null when
		 * the name is not there.
		 */
		private ScriptOrFnNode.Position getPositionFromScope(String variableName, JSScope currentScope) {
			JSVariableDescription descr=currentScope.getVariables().get(variableName);
			if (descr==null){
				return null;
			}
			return new ScriptOrFnNode.Position(descr.getStartOffset(), descr.getEndOffset());
		}

		public boolean startVisitNameNode(Node node) {
			return handleRefNode(node);
		}

		/**
		 * Turns a name occurrence into a LocalReference spanning the text that ends at
		 * getPosition(). The raw source decides the kind: a '.' right before the name gives a
		 * field reference, else a '(' after optional whitespace gives a function reference, else a
		 * global variable reference, added only when no variable of that name is visible or the
		 * visible one is implicit. For "a.b(" the name b is a field reference because the dot test
		 * runs first.
		 */
		private boolean handleRefNode(Node node) {
			if (node.isStringLiteral()) return true;
			if (node.getString() != null && node.getString().length() != 0) {
				int end = node.getPosition();
				int start = end - node.getString().length();
				if (isFieldOrMethod(start)) {
					addReference(new LocalReference(node.getString(), start, end,
							LocalReference.FIELD_REF));
				} else if (isCall(end)) {
					addReference(new LocalReference(node.getString(), start, end,
							LocalReference.FUNCTION_REF));
				} else {
					JSVariableDescription descr = getCurrentScope().getVariableDescription(node.getString());
					boolean isAcceptable=(descr==null)?true:((descr.getIsImplicit())&&(node.getString() != null && node.getString().length() != 0));
					if (isAcceptable) {
						addReference(new LocalReference(node.getString(), start,
								end, LocalReference.GLOBAL_VAR_REF));
					}
				}
				return true;
			}
			return true;
		}

		/**
		 * Scans forward from end over whitespace and answers true only if the first other
		 * character is '('; "foo  (" is a call, "foo.x" is not, and running off the end of content
		 * gives false.
		 */
		private boolean isCall(int end) {
			if (end >= content.length())
				return false;
			for (int i = end; i < content.length(); i++) {
				char ch = content.charAt(i);
				if (Character.isWhitespace(ch)) {
					continue;
				}
				if (ch == '(') {
					return true;
				}
				return false;
			}
			return false;
		}

		public boolean startVisitBindNameNode(Node node) {
			return handleRefNode(node);
		}
		
		public boolean startVisitStringNode(Node node) {
			return handleRefNode(node);
		}

		/**
		 * Only the single character right before start is checked, so "a. b" does not count b as a
		 * member; a start of 0 gives false.
		 */
		private boolean isFieldOrMethod(int start) {
			int pos = start - 1;
			if (pos >= 0 && pos < content.length()) {
				char ch = content.charAt(pos);
				if (ch == '.') {
					return true;
				} else
					return false;
			} else
				return false;
		}

		/**
		 * Every object literal gets its own scope spanning getStart() to getPosition(), closed by
		 * endVisitObjectLitNode; the scope's node is the literal, which is how
		 * getTypeDescriptionByScope later finds the literal's type.
		 */
		public boolean startVisitObjectLitNode(Node node) {
			JSScope scope = new JSObjectLitScope(node, getCurrentScope());
			scope.setStartPosition(node.getStart());
			scope.setEndPosition(node.getPosition());
			allScopes.put(node, scope);
			beginScope(scope);
			return true;
		}

		/**
		 * Return types are set only when the innermost scope is a function scope, so a return
		 * whose current scope is an object-literal or with scope is ignored. A value with no
		 * inferable type gives the function the single type "Object".
		 */
		public boolean startVisitReturn(Node node) {
			List<Node> children = ASTUtils.getNodeChildren(functionMap, node);
			if (children == null || children.size() == 0)
				return true;
			if (getCurrentScope() instanceof JSFunctionScope) {
				JSFunctionScope functionScope = (JSFunctionScope) getCurrentScope();
				// The function's name is the anonymous type base, so an object literal returned
				// from a function scope named f yields a type named f.
				Set<Object> returnTypes = calculateTypes(children.get(0),
						functionScope.getName());
				if (returnTypes != null && returnTypes.size() != 0) {
					functionScope.setReturnTypes(returnTypes);
				}else {
					returnTypes=new HashSet<Object>();
					returnTypes.add("Object");
					functionScope.setReturnTypes(returnTypes);
				}
			}
			return true;
		}

		public void endVisitObjectLitNode(Node node) {
			endCurrentScope();
		}

		/**
		 * Expression statements and void expressions both go through handleExpression for
		 * assignments and implicit declarations; the types it returns are not used here.
		 */
		public boolean startVisitExprResultNode(Node node) {
			handleExpression(node);
			return true;
		}

		public boolean startVisitVoidExprNode(Node node) {
			handleExpression(node);
			return true;
		}

		public void endVisitExprResultNode(Node node) {
		}

		public void endVisitWith(Node node) {
			endCurrentScope();
		}

		public boolean startVisitEnterWith(Node node) {
			lastEnterWithNode = node;
			return super.startVisitEnterWith(node);
		}

		/**
		 * startVisitEnterWith must run first: the with scope's types come from the first child of
		 * the last enter-with node. endVisitWith closes this scope; the enter-with node opens
		 * none.
		 */
		public boolean startVisitWith(Node node) {
			// The with scope's type set comes from the with expression with an empty type base, so
			// an object literal there gets a generated unique type name.
			JSWithScope scope = new JSWithScope(node, getCurrentScope());
			List<Node> children = ASTUtils.getNodeChildren(functionMap,
					lastEnterWithNode);
			Set<Object> types = null;
			if (children.size() >= 1) {
				types = calculateTypes(children.get(0), "");
			}
			if (types != null && types.size() != 0) {
				scope.setTypes(types);
			}
			allScopes.put(node, scope);
			beginScope(scope);
			return true;
		}

		/**
		 * Returns true in every case so the call's arguments are still visited and their names
		 * recorded.
		 */
		public boolean startVisitCall(Node node) {
			DeclExtendResult extendResult = null;
			// For a dojo.declare match, the literal becomes a registered type named by the string
			// argument, with the name range computed in isDojoClassDecl; a resolved super type is
			// added when present.
			if ((extendResult = isDojoClassDecl(node)) != null) {
				JSTypeDescription typeDescription = getOrCreateTypeByObjectLiteral(
						extendResult.objectLiteralNode,
						extendResult.declaringClassName,
						new ScriptOrFnNode.Position(extendResult.nameStart,
								extendResult.nameEnd), true);
				if (extendResult.typeName != null) {
					List<Object> superTypes = new ArrayList<Object>(1);
					superTypes.add(extendResult.typeName);
					typeDescription.addSupertypes(superTypes);
				}
			}
			// dojo.extend(SuperType, ObjectLiteral) adds the literal's fields to SuperType
			else if ((extendResult = isDojoClassExtend(node)) != null) {
				if (extendResult.typeName != null) {
					// The literal's type is built unregistered, so it only serves to carry fields
					// over to the host type.
					JSTypeDescription additionTypeDescription = getOrCreateTypeByObjectLiteral(
							extendResult.objectLiteralNode,
							extendResult.declaringClassName,
							new ScriptOrFnNode.Position(extendResult.nameStart,
									extendResult.nameEnd), false);
					// The host is looked up in normal types first, then slave types; when neither
					// holds it no fields are copied, while the nodeToTypes put below runs in both
					// cases.
					JSTypeDescription hostType = types
							.get(extendResult.typeName);
					if (hostType == null) {
						hostType = slaveTypes.get(extendResult.typeName);
					}
					if (hostType != null) {
						for (JSVariableDescription field : additionTypeDescription
								.getOriginalFields()) {
							hostType.addField(field);
						}
					}
					nodeToTypes.put(extendResult.objectLiteralNode, hostType);
				}
			}
			return true;
		}

		/**
		 * A condition node is handled only when analyzeExpression accepts its node type, and then
		 * goes straight to handleImplicitDeclaration, without the this and prototype handling of
		 * handleExpression.
		 */
		public boolean startVisitIFNE(Node node) {
			ExpressionResult expResult = analyzeExpression(node);
			if (expResult == null)
				return true;
			handleImplicitDeclaration(node, expResult);
			return true;
		}

		/**
		 * Captures the scope in effect when the walk reaches its stop offset; in global mode
		 * scopeAtFinalPosition stays null.
		 */
		protected void finalPositionReached() {
			if (!globalMode())
				scopeAtFinalPosition = getCurrentScope();
		}
	}

	/**
	 * Flattened view of an assignment or call: leftPart holds the dotted target in source order,
	 * so a.b.c becomes [a, b, c]; rightPart is the assigned value; callParameters are the
	 * arguments after the callee; isMultipleAssignment with assignmentNode marks, in
	 * analyzeRightPart, a value that is itself an assignment.
	 */
	private static class ExpressionResult {
		public boolean leftPartIsCall;
		public List<String> leftPart = new ArrayList<String>();
		public Node rightPart;
		public List<Node> callParameters = new ArrayList<Node>();
		int pos;
		boolean isMultipleAssignment;
		Node assignmentNode;
	}

	/**
	 * Result of matching a class declaration or extension call: typeName is the super or host type
	 * and objectLiteralNode holds the members; declaringClassName, nameStart and nameEnd are
	 * filled only by isDojoClassDecl.
	 */
	private static class DeclExtendResult {
		public String typeName;
		public Node objectLiteralNode;
		public String declaringClassName;
		public int nameStart;
		public int nameEnd;
	}

	/**
	 * A name occurrence in the source. equals and hashCode use name, start and end but not type,
	 * so addReference finds an earlier entry for the same span and keeps the larger type constant,
	 * e.g. FUNCTION_REF (2) over FIELD_REF (1).
	 */
	public static class LocalReference {
		public static final int GLOBAL_VAR_REF = 0;
		public static final int FIELD_REF = 1;
		public static final int FUNCTION_REF = 2;
		public static final int METHOD_REF = 3;
		public static final int CLASS_REF = 4;
		public int start;
		public int end;
		public String name;
		public int type;

		public LocalReference(String name, int start, int end, int type) {
			this.start = start;
			this.end = end;
			this.name = name;
			this.type = type;
		}

		public LocalReference(JSVariableDescription variable, 
				int type ){
			this.name=variable.getName();
			this.start=variable.getStartOffset();
			this.end=variable.getEndOffset();
			this.type=type;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + end;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + start;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LocalReference other = (LocalReference) obj;
			if (end != other.end)
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (start != other.start)
				return false;
			return true;
		}

		/**
		 * METHOD_REF and GLOBAL_VAR_REF both print as "Var: "; a field reference prints like
		 * "Field: foo [3, 6]".
		 */
		@Override
		public String toString() {
			String typeName = null;
			if (type == FIELD_REF)
				typeName = "Field: ";
			else if (type == FUNCTION_REF)
				typeName = "Function: ";
			else if (type == CLASS_REF)
				typeName = "Class: ";
			else
				typeName = "Var: ";
			return typeName + name + " [" + start + ", " + end + "]";
		}

	}

	/**
	 * Links the function node of a module-pattern call to the type made for the target it is
	 * assigned to; processYahooModuleDeclarations later copies the fields of that function's
	 * return types into the type.
	 */
	private static class YahooModuleDeclaration{
		public Node functionNode;
		public JSTypeDescription typeDescription;
	}
	
	/**
	 * resolved is false only when resolveThis got a null scope. A non-null type means members set
	 * on this go into that type; a non-null scope with a null type means they become variables of
	 * that scope; both can be null when no type could be made.
	 */
	public static class ThisResolvingResult{
		public JSTypeDescription type;
		public JSScope scope;
		public boolean resolved;
	}
	
	/**
	 * Normal named types keyed by name; reportNamedTypesToIndex sends all of them to the index.
	 */
	private Map<String, JSTypeDescription> types = new HashMap<String, JSTypeDescription>();
	/**
	 * Types sent to the index only when a reported variable, field or supertype names them; names
	 * built by the implicit-declaration paths are "!" plus the short module name plus a part.
	 */
	private Map<String, JSTypeDescription> slaveTypes = new HashMap<String, JSTypeDescription>();
	/**
	 * Types created for X.prototype assignments when X is not a visible variable; indexed with the
	 * normal types but never entered in the outline.
	 */
	private Map<String, JSTypeDescription> externalTypes = new HashMap<String, JSTypeDescription>();
	/**
	 * Names already handled by reportVariableSlaveTypes or reportSlaveSuperTypes; this stops
	 * duplicate entries and endless recursion between slave types whose fields name each other.
	 */
	private Set<String> reportedSlaveTypes = new HashSet<String>();
	private Map<Node, JSScope> allScopes = new HashMap<Node, JSScope>();
	/**
	 * Maps a function or object-literal AST node to its type; getTypeDescriptionByScope looks
	 * types up by the scope's node.
	 */
	private Map<Node, JSTypeDescription> nodeToTypes = new HashMap<Node, JSTypeDescription>();
	private String moduleName;
	private int fileType;
	/**
	 * Keyed by itself so addReference can get back the stored instance that equals a new one and
	 * raise its type in place.
	 */
	private HashMap<LocalReference, LocalReference> references = new HashMap<LocalReference, LocalReference>();
	/**
	 * Several scopes can map to the same type, so these two sets make each type enter and leave
	 * the outline at most once.
	 */
	private Set<JSTypeDescription> typesEntersReportedToOutline=new HashSet<JSTypeDescription>();
	private Set<JSTypeDescription> typesLeavesReportedToOutline=new HashSet<JSTypeDescription>();
	/**
	 * Collected during the walks and processed in postProcess, after every function's return types
	 * are known.
	 */
	private List<YahooModuleDeclaration> yahooModuleDeclarations=new ArrayList<YahooModuleDeclaration>();
	/**
	 * Stack of outline levels recording which method names were already sent at each level, so the
	 * same name is not entered twice.
	 */
	private OutlineScope rootOutlineScope;
	private OutlineScope currentOutlineScope;

	/**
	 * Delegates with JS_FILE_TYPE, so the module is indexed from its AST.
	 */
	public JSModuleIndexer(String moduleName,
			ISourceElementRequestor sourceElementRequestor,
			IIndexingRequestor indexingRequestor, String content,
			ScriptOrFnNode node, int finalPosition) {
		this(moduleName, sourceElementRequestor, indexingRequestor, content,
				node, finalPosition, JSModuleIndexer.JS_FILE_TYPE);
	}

	/**
	 * Only stores the arguments; nothing runs until index(). position becomes finalPosition, so
	 * Integer.MAX_VALUE selects global mode.
	 */
	public JSModuleIndexer(String moduleName,
			ISourceElementRequestor sourceElementRequestor,
			IIndexingRequestor indexingRequestor, String content,
			ScriptOrFnNode parseResult, int position, int fileType) {

		this.sourceElementRequestor = sourceElementRequestor;
		this.indexingRequestor = indexingRequestor;
		this.content = content;
		this.parseResult = parseResult;
		this.finalPosition = position;
		this.moduleName = moduleName;
		this.fileType = fileType;
	}

	public void index() {
		if (fileType == JSModuleIndexer.JS_FILE_TYPE) {
			indexJavaScript();
		} else if (fileType == JSModuleIndexer.SDOC_FILE_TYPE) {
			indexScriptDoc();
		}
	}
	
	/**
	 * Null in global mode, before index() and on the SDOC path, since only the first walk sets it.
	 */
	public JSScope getScopeAtFinalPosition(){
		return scopeAtFinalPosition;
	}
	
	public JSTypeDescription getTypeDescriptionByScope(JSScope scope){
		return nodeToTypes.get(scope.getNode());
	}

	/**
	 * Builds just a root scope and fills it from doc comments parsed out of content; no AST walk
	 * runs. A Throwable from one comment is swallowed so the remaining comments are still
	 * processed, and postProcess and report run as for JavaScript.
	 */
	private void indexScriptDoc() {
		rootScope = new JSScope(parseResult, null);
		currentScope = rootScope;
		List<ScriptDocComment> parsedComments = SDocParser
				.parseComments(content);
		for (ScriptDocComment comment : parsedComments) {
			try{
				handleSDOCDeclaration(comment, comment.getPos());
			}catch (Throwable th){
				// ignore
			}
		}
		postProcess();
		report();
	}
	
	/**
	 * Finds the nearest function or object-literal scope around scope. Inside an anonymous
	 * function call, this means the root scope with no type. Otherwise the type recorded for that
	 * scope's node is used, and if there is none a constructor type is made from
	 * getCurrentScope(), not from the scope argument, which yields null when the current scope is
	 * not a named function.
	 */
	public ThisResolvingResult resolveThis(JSScope scope){
		ThisResolvingResult result=new ThisResolvingResult();
		if (scope==null){
			result.resolved=false;
			return result;
		}
		JSScope typeScope=getNearestPossibleTypeScope(scope);
		if (typeScope!=null){
			if (typeScope instanceof JSFunctionScope){
				if (((JSFunctionScope)typeScope).isAnonymousFunctionCall()){
					result.type=null;
					result.scope=this.rootScope;
					result.resolved=true;
					return result;
				}
			}
			result.type=getTypeDescriptionByScope(typeScope);
		}
		if (result.type==null){
			result.type=createTypeFromCurrentFunctionScope();
		}
		result.resolved=true;
		return result;
	}

	/**
	 * The order is needed: FunctionMap must exist before any getNodeChildren call, postProcess
	 * reads allScopes, functionNodes and return types that the walks fill, and report reads
	 * everything.
	 */
	private void indexJavaScript() {
		functionMap = new FunctionMap(parseResult);
		createScopes();
		postProcess();
		report();
	}

	private void report() {
		if (globalMode())
			globalReport();
		else
			localReport();
	}

	/**
	 * Any Throwable is swallowed, so a failure part way leaves the requestors with whatever had
	 * already been sent.
	 */
	private void globalReport() {
		try {
			globalReportScopeRecursively(rootScope);
			reportNamedTypesToIndex(); // named types should be send to index
										// after types of other scopes
										// unconditionally
			reportReferences();
		} catch (Throwable th) {
			// Error handling is not implemented
		}
	}

	/**
	 * Function references are reported as both field and method references; all other types as
	 * field references. The order is HashMap order, not source order.
	 */
	private void reportReferences() {
		for (LocalReference reference : references.values()) {
			if (reference.type == LocalReference.CLASS_REF) {
				sourceElementRequestor.acceptTypeReference(
						reference.name.toCharArray(), reference.start);
			} else if (reference.type == LocalReference.FUNCTION_REF) {
				sourceElementRequestor.acceptFieldReference(
						reference.name.toCharArray(), reference.start);
				sourceElementRequestor.acceptMethodReference(
						reference.name.toCharArray(), 0, reference.start,
						reference.end);
			} else {
				sourceElementRequestor.acceptFieldReference(
						reference.name.toCharArray(), reference.start);
			}
		}
	}

	/**
	 * Enter calls run before the children and leave calls after them, so the requestor sees
	 * properly nested enter and exit pairs.
	 */
	private void globalReportScopeRecursively(JSScope scope) {
		reportEnterScope(scope);
		for (JSScope childScope : scope.getChildren()) {
			globalReportScopeRecursively(childScope);
		}
		reportLeaveScope(scope);
	}

	/**
	 * Sends the named types first, then the variables of every scope from scopeAtFinalPosition up
	 * to the root, innermost first, to the index only; nothing goes to the outline. A null
	 * scopeAtFinalPosition leaves only the named types.
	 */
	private void localReport() {
		reportNamedTypesToIndex(); // named types should be send to index first
		List<JSScope> scopeStack = new ArrayList<JSScope>();
		JSScope currentScope = scopeAtFinalPosition;
		while (currentScope != null) {
			// Inserting at index 0 puts the root first: for a function inside the root the list is
			// [root, function], and the loop below reports the function and then the root.
			scopeStack.add(0, currentScope);
			currentScope = currentScope.getParent();
		}
		for (int i = scopeStack.size() - 1; i >= 0; i--) {
			JSScope scope = scopeStack.get(i);
			reportScopeVariables(scope, false);
		}
	}

	/**
	 * Scopes whose node has type 64, the kind startVisitObjectLitNode creates, get an outline
	 * type; with scopes and any other non-function scope send nothing on entry.
	 */
	private void reportEnterScope(JSScope scope) {
		if (scope.isRootScope()) {
			reportEnterRootScope(scope);
			return;
		}
		if (scope instanceof JSFunctionScope) {
			reportEnterFunctionScope((JSFunctionScope) scope);
		} else {
			if (scope.getNode().getType() == 64) {
				reportEnterObjectLitScope(scope);
			}
		}
		return;
	}

	/**
	 * Every non-root, non-function scope reaches reportLeaveObjectLitScope, including with scopes;
	 * that method returns at once when no type is mapped to the scope's node.
	 */
	private void reportLeaveScope(JSScope scope) {
		if (scope.isRootScope()) {
			reportLeaveRootScope(scope);
			return;
		}
		if (scope instanceof JSFunctionScope) {
			reportLeaveFunctionScope((JSFunctionScope) scope);
		} else if (scope instanceof JSScope){
			reportLeaveObjectLitScope(scope);
		}
		return;
	}

	/**
	 * Enters the literal's type only when one is mapped to its node, its name does not start with
	 * "!" (the prefix of generated and implicit names) and it was not entered before. Only String
	 * supertypes become superclasses.
	 */
	private void reportEnterObjectLitScope(JSScope scope) {
		JSTypeDescription type = getTypeDescriptionByScope(scope);
		if (type == null ||typesEntersReportedToOutline.contains(type)|| type.getTypeName().startsWith("!")) return;
		ISourceElementRequestor.TypeInfo typeInfo = new ISourceElementRequestor.TypeInfo();
		typeInfo.name = type.getTypeName();
		typeInfo.declarationStart=scope.getStartPosition();
		typeInfo.nameSourceStart = type.getNameSourceStart();
		typeInfo.nameSourceEnd = type.getNameSourceEnd();
		List<Object> superTypes = type.getSupertypes();
		List<String> strSupertypes = new ArrayList<String>();
		if (superTypes != null) {
			for (Object superType : superTypes) {
				if (superType instanceof String) {
					strSupertypes.add((String) superType);
				}
			}
		}
		if (strSupertypes.size() != 0) {
			typeInfo.superclasses = strSupertypes
					.toArray(new String[strSupertypes.size()]);
		}
		beginOutlineScope();
		sourceElementRequestor.enterType(typeInfo);
		typesEntersReportedToOutline.add(type);
	}
	
	private void reportLeaveObjectLitScope(JSScope scope) {
		JSTypeDescription type = getTypeDescriptionByScope(scope);
		if (type == null ||typesLeavesReportedToOutline.contains(type)|| type.getTypeName().startsWith("!")) return;
		List<JSVariableDescription> fields = type.getFields();
		if (fields != null) {
			for (JSVariableDescription fieldInfo : fields) {
				ISourceElementRequestor.FieldInfo dltkFieldInfo = fieldInfo.asDLTKFieldInfo();
				// The same two extra flags that reportLeaveFunctionScope and reportField add to
				// type fields.
				dltkFieldInfo.modifiers |= 0x80000;
				dltkFieldInfo.modifiers |= 0x80;
				sourceElementRequestor.enterField(dltkFieldInfo);
				sourceElementRequestor.exitField(fieldInfo.getEndOffset());
			}
		}
		List<JSFunctionDescription> methods = type.getMethods();
		if (methods != null) {
			for (JSFunctionDescription methodDescription : methods) {
				if (methodDescription.getName()==null||methodDescription.getName().length()==0) continue;
				// A nested function scope records its name in this outline level in
				// reportEnterFunctionScope, so a member already shown that way is not entered
				// again here.
				if (getCurrentOutlineScope().isMethodReported(methodDescription.getName())) continue;
				sourceElementRequestor.enterMethod(methodDescription
						.asDLTKMethodInfo());
				sourceElementRequestor.exitMethod(methodDescription
						.getNameSourceEnd());
			}
		}
		endCurrentOutlineScope();
		sourceElementRequestor.exitType(scope.getEndPosition());
		typesLeavesReportedToOutline.add(type);
	}

	/**
	 * A function whose node has no usable type (none, already entered, external or "!"-named) is
	 * reported as a method, named after the variable postProcess linked to it. It gets two extra
	 * modifiers when the nearest enclosing function or type-64 scope has a type and the link is
	 * not a field. A function with a usable type is entered as a type, with its scope's named
	 * method entered and exited at once as the constructor.
	 */
	private void reportEnterFunctionScope(JSFunctionScope scope) {
		JSTypeDescription type=getTypeDescriptionByScope(scope);
		if (type == null ||typesEntersReportedToOutline.contains(type)|| type.getIsExternal()||type.getTypeName().startsWith("!")){
			ISourceElementRequestor.MethodInfo info = scope
					.asDLTKMethodInfo();
			if (scope.getReference() != null) {
				boolean inType = false;
				JSScope enclosingScope=scope.getParent();
				// Walks outward and stops at the first function or type-64 scope; inType is true
				// only when that scope has a type.
				while (enclosingScope!=null){
					if (enclosingScope instanceof JSFunctionScope){
						if (getTypeDescriptionByScope(enclosingScope)==null) break;
						inType=true;
						break;
					}
					if (enclosingScope.getNode()!=null&&enclosingScope.getNode().getType()==64){
						if (getTypeDescriptionByScope(enclosingScope)==null) break;
						inType=true;
						break;
					}
						enclosingScope=enclosingScope.getParent();
				}
				if (inType&&(!scope.getReference().isField())){
					info.modifiers |= 0x20;
					info.modifiers |= 0x40000;
				}
				JSVariableDescription ref = scope.getReference();
				info.name = ref.getName();
				info.declarationStart = ref.getStartOffset();
				info.nameSourceStart = ref.getStartOffset();
				info.nameSourceEnd = ref.getEndOffset();
			}
			// A function with no name and no linked variable produces no outline element.
			if (info.name==null) return;
			// Recorded in the enclosing outline level before a new one opens, so the enclosing
			// type's leave handler skips a method of the same name.
			getCurrentOutlineScope().methodReported(info.name);
			sourceElementRequestor.enterMethod(info);
			beginOutlineScope();
			return;
		}
		ISourceElementRequestor.TypeInfo typeInfo = new ISourceElementRequestor.TypeInfo();
		typeInfo.name = type.getTypeName();
		typeInfo.declarationStart=type.getDeclarationStart();
		typeInfo.nameSourceStart = type.getNameSourceStart();
		typeInfo.nameSourceEnd = type.getNameSourceEnd();
		List<Object> superTypes = type.getSupertypes();
		List<String> strSupertypes = new ArrayList<String>();
		if (superTypes != null) {
			for (Object superType : superTypes) {
				if (superType instanceof String) {
					strSupertypes.add((String) superType);
				}
			}
		}
		if (strSupertypes.size() != 0) {
			typeInfo.superclasses = strSupertypes
					.toArray(new String[strSupertypes.size()]);
		}
		sourceElementRequestor.enterType(typeInfo);
		beginOutlineScope();
		typesEntersReportedToOutline.add(type);
		ISourceElementRequestor.MethodInfo info = scope
				.asDLTKMethodInfo();
		if (info.name!=null&&info.name.length()!=0){
			info.isConstructor=true;
			getCurrentOutlineScope().methodReported(info.name);
			sourceElementRequestor.enterMethod(info);
			sourceElementRequestor.exitMethod(scope.getEndPosition());
		}
	}

	/**
	 * Mirrors reportEnterFunctionScope. On the method path it records the names of function-typed
	 * local variables in the method's outline level, closes that level and exits the method at the
	 * scope end. On the type path it emits the type's fields and methods, then function-typed
	 * local variables as methods of the type, closes the level and exits the type.
	 */
	private void reportLeaveFunctionScope(JSFunctionScope scope) {
		JSTypeDescription type=getTypeDescriptionByScope(scope);
		if (type == null ||typesLeavesReportedToOutline.contains(type)|| type.getIsExternal()||type.getTypeName().startsWith("!")){
			if (scope.getReference() == null && scope.getName() == null){
					return;
			}
			Map<String, JSVariableDescription> variables = scope.getVariables();
			for (JSVariableDescription descr : variables.values()) {
				// This loop sends nothing to the requestor; it only records names in the outline
				// level that endCurrentOutlineScope below leaves.
				if (getCurrentOutlineScope().isMethodReported(descr.getName()))continue;
				FunctionVariableType functionType = null;
				if ((functionType = StructureUtils.hasFunctionType(descr)) != null) {
					if (functionType.getMethodDescription() == null)
						continue;
					ISourceElementRequestor.MethodInfo info = functionType
							.getMethodDescription().asDLTKMethodInfo();
					if (info.name == null) {
						info.name = descr.getName();
					}
					getCurrentOutlineScope().methodReported(info.name);
				}
			}
			endCurrentOutlineScope();
				sourceElementRequestor.exitMethod(scope.getEndPosition());
			return;
		}
		List<JSVariableDescription> fields = type.getFields();
		if (fields != null) {
			for (JSVariableDescription fieldInfo : fields) {
				ISourceElementRequestor.FieldInfo dltkFieldInfo = fieldInfo.asDLTKFieldInfo();
				dltkFieldInfo.modifiers |= 0x80000;
				dltkFieldInfo.modifiers |= 0x80;
				sourceElementRequestor.enterField(dltkFieldInfo);
				sourceElementRequestor.exitField(fieldInfo.getEndOffset());
			}
		}
		List<JSFunctionDescription> methods = type.getMethods();
		if (methods != null) {
			for (JSFunctionDescription methodDescription : methods) {
				if (methodDescription.getName()==null||methodDescription.getName().length()==0) continue;
				if (getCurrentOutlineScope().isMethodReported(methodDescription.getName())) continue;
				getCurrentOutlineScope().methodReported(methodDescription.getName());
				sourceElementRequestor.enterMethod(methodDescription
						.asDLTKMethodInfo());
				sourceElementRequestor.exitMethod(methodDescription
						.getNameSourceEnd());
			}
		}
		// A local whose types include a function type becomes a method of the constructor's type,
		// positioned at the variable: a helper assigned a function inside a typed function Foo
		// shows as method helper under Foo, unless that name was already reported.
		Map<String, JSVariableDescription> variables = scope.getVariables();
		for (JSVariableDescription descr : variables.values()) {
			if (getCurrentOutlineScope().isMethodReported(descr.getName()))continue;
			FunctionVariableType functionType = null;
			if ((functionType = StructureUtils.hasFunctionType(descr)) != null) {
				JSFunctionDescription methodDescription=functionType
				.getMethodDescription();
				if (methodDescription == null) continue;
				ISourceElementRequestor.MethodInfo info = methodDescription.asDLTKMethodInfo();
				info.name = descr.getName();
				info.declarationStart = descr.getStartOffset();
				info.nameSourceStart = descr.getStartOffset();
				info.nameSourceEnd = descr.getEndOffset();
				info.modifiers |= 0x40000;
				info.modifiers |= 0x20;
				getCurrentOutlineScope().methodReported(info.name);
				sourceElementRequestor.enterMethod(info);
				sourceElementRequestor.exitMethod(descr.getEndOffset());
			}
		}
		endCurrentOutlineScope();
		sourceElementRequestor.exitType(scope.getEndPosition());
		typesLeavesReportedToOutline.add(type);
	}

	/**
	 * Root variables are reported with reportToStructure true, so at this level alone they go both
	 * to the index and to the outline.
	 */
	private void reportEnterRootScope(JSScope scope) {
		sourceElementRequestor.enterModule();
		beginOutlineScope();
		rootOutlineScope=getCurrentOutlineScope();
		reportScopeVariables(rootScope, true);
	}

	/**
	 * The module ends at the content length, after every other exit call.
	 */
	private void reportLeaveRootScope(JSScope scope) {
		endCurrentOutlineScope();
		sourceElementRequestor.exitModule(content.length());
	}

	/**
	 * Runs after both walks, since all three steps read scopes, function types and return types
	 * that the walks recorded.
	 */
	private void postProcess() {
		setScopesToFunctionNodeVariableTypes();
		setReferencesToFunctionScopesRecursively(rootScope, 0, 0);
		processYahooModuleDeclarations();
	}
	
	/**
	 * For each module-pattern call whose function scope has return types, marks that scope to
	 * report external methods and copies the original fields of every named type among those
	 * return types, searched in normal, slave then external types, into the module's type.
	 */
	private void processYahooModuleDeclarations() {
		for (YahooModuleDeclaration moduleDeclaration:yahooModuleDeclarations){
			JSScope scope=allScopes.get(moduleDeclaration.functionNode);
			if (scope!=null&&scope instanceof JSFunctionScope){
				JSFunctionScope functionScope=(JSFunctionScope)scope;
				Set<Object> returnTypes=functionScope.getReturnTypes();
				if (returnTypes!=null&&returnTypes.size()!=0){
					functionScope.setReportExternalMethods(true);
					Set<JSTypeDescription> typesToAdd=new HashSet<JSTypeDescription>();
					for (Object type:returnTypes){
						if (type instanceof String){
							JSTypeDescription desc=getTypeDescriptionByName((String)type);
							if (desc!=null){
								typesToAdd.add(desc);
							}
						}
					}
					if (typesToAdd.size()!=0){
						for (JSTypeDescription typeToAdd:typesToAdd){
							for (JSVariableDescription field:typeToAdd.getOriginalFields()){
								moduleDeclaration.typeDescription.addField(field);
							}
						}
						
					}
				}
			}
		}
		
	}

	/**
	 * Depth-first pass linking each function scope to the variable it is stored in: among the
	 * parent scope's type fields, sorted by start offset, the first whose function type is one of
	 * those recorded on the FunctionNode becomes the scope's reference. count is incremented per
	 * child visited and returned; depth is passed down one higher per level.
	 */
	private int setReferencesToFunctionScopesRecursively(JSScope scope, int count, int depth) {
		if (scope instanceof JSFunctionScope) {
			JSScope parent=scope.getParent();
			if (parent!=null) {
				// FunctionNode.node holds the function types registerFNVariableType recorded for
				// this node.
				Collection<FunctionNodeVariableType> functionTypes = ((FunctionNode)scope.getNode()).node;
				if (functionTypes!=null&&functionTypes.size()!=0) {
					List<JSVariableDescription> localVariables=new ArrayList<JSVariableDescription>();
					JSTypeDescription typeDescription = getTypeDescriptionByScope(parent);
					if (typeDescription!=null)
						localVariables.addAll(typeDescription.getOriginalFields());
					// Ascending start offsets mean the earliest field wins: fields at offsets 40
					// and 12 that both match give the one at 12.
					Collections.sort(localVariables, new Comparator<JSVariableDescription>() {
						public int compare(JSVariableDescription o1, JSVariableDescription o2) {
							return o1.getStartOffset() - o2.getStartOffset();
						}
						
					});
					for (JSVariableDescription variable:localVariables){
						FunctionVariableType functionType = null;
						if ((functionType = StructureUtils.hasFunctionType(variable)) != null){
							if (functionTypes.contains(functionType)){
								((JSFunctionScope)scope).setReference(variable);
								break;
							}
						}
					}
				}
			}
		}
		List<JSScope> children = scope.getChildren();
		// With more than 100 children the loop walks an array copy and recurses only into function
		// scopes.
		if (children.size()>100){
			JSScope[] array=children.toArray(new JSScope[children.size()]);
			for (int index=0; index<array.length; index++){
				JSScope childScope=array[index];
				count++;
				if (childScope instanceof JSFunctionScope){
					count = setReferencesToFunctionScopesRecursively(childScope, count,
							depth+1);
				}
			}
			return count;
		}
		for (JSScope child : children) {
			count++;
			count = setReferencesToFunctionScopesRecursively(child, count,
					depth + 1);
		}
		return count;
	}

	/**
	 * Both walks share rootScope and the indexer's maps, so during the second walk names
	 * registered anywhere in the first, such as types or top-level variables declared later in the
	 * file, can already be looked up. The second walk's no-op finalPositionReached keeps
	 * scopeAtFinalPosition from the first walk.
	 */
	private void createScopes() {
		rootScope = new JSScope(parseResult, null);
		currentScope = rootScope;
		IndexingVisitor indexingVisitor = new IndexingVisitor(finalPosition);
		indexingVisitor.visit(functionMap, parseResult);
		indexingVisitor = new IndexingVisitor(Integer.MAX_VALUE - 1) {
			protected void finalPositionReached() {
			}
		};
		indexingVisitor.visit(functionMap, parseResult);
	}

	private boolean globalMode() {
		if (finalPosition == Integer.MAX_VALUE) {
			return true;
		}
		return false;
	}

	private JSScope getCurrentScope() {
		if (currentScope == null) {
			return rootScope;
		}
		return currentScope;
	}

	/**
	 * The new scope is attached to the current one before becoming current, so child order follows
	 * visit order.
	 */
	private void beginScope(JSScope scope) {
		JSScope oldScope = getCurrentScope();
		oldScope.addChild(scope);
		currentScope = scope;
	}

	/**
	 * Never moves above the root, so an extra end call at the root leaves the current scope
	 * unchanged.
	 */
	private void endCurrentScope() {
		if (!currentScope.isRootScope()) {
			currentScope = currentScope.getParent();
		}
	}

	/**
	 * Only ISerializableJSEntry entries are sent. Entries of modules whose name starts with
	 * "\_BUILTINS" get modifier bit 0x100000 added first. An IIndexingRequestor2 takes the entry
	 * object; any other requestor gets the category and the serialized key as char arrays.
	 */
	private void reportEntry(IJSIndexEntry entry) {
		if (entry instanceof ISerializableJSEntry) {
			if (entry instanceof AbstractJSIndexEntry&&entry.getModuleName().startsWith("\\_BUILTINS")){
				int modifiers=entry.getModifiers();
				modifiers |= 0x100000;
				((AbstractJSIndexEntry)entry).setModifiers(modifiers);
			}
			if (indexingRequestor instanceof IIndexingRequestor2) {
				((IIndexingRequestor2) indexingRequestor)
						.addIndexEntry(entry);
			} else {
				indexingRequestor
						.addIndexEntry(entry.getCategory()
								.toCharArray(), ((ISerializableJSEntry) entry)
								.serializeToIndexKey().toCharArray());
			}
		}
	}

	private Set<Object> calculateTypes(Node node, String anonymousTypeBase) {
		return calculateTypes(node, anonymousTypeBase, null);
	}

	/**
	 * Infers types from the node's type: fixed names such as Number, String, Array or Boolean
	 * (both Number and String for types 21 and 93), a ThisVariableType for type 42, a constructor
	 * name for type 30, a FunctionNodeVariableType for function nodes, an object-literal type,
	 * call-based class and module results, or the types of a visible variable. When nothing
	 * matched, calculateTypesOfExpression tries member chains and nested assignments. A null node
	 * gives an empty set.
	 */
	private Set<Object> calculateTypes(Node node, String anonymousTypeBase, ScriptOrFnNode.Position position) {
		if (node==null)
			return Collections.emptySet();
		if (anonymousTypeBase == null || anonymousTypeBase.length() == 0) {
			// An empty base becomes "!" plus the short module name plus a random UUID, so each
			// such literal gets its own type; for module "lib/util.js" the prefix is "!util.js".
			anonymousTypeBase = generateUniqueTypeName();
		}
		Set<Object> result = new HashSet<Object>();
		if (node.getType() == 39 || node.getType() == 9
				|| node.getType() == 22 || node.getType() == 23
				|| node.getType() == 24 || node.getType() == 94
				|| node.getType() == 95 || node.getType() == 96) {
			result.add("Number");
		} else if (node.getType() == 40) {
			result.add("String");
		} else if (node.getType() == 63) {
			result.add("Array");
		} else if (node.getType() == 44
				|| node.getType() == 43 || node.getType() == 100
				|| node.getType() == 26 || node.getType() == 101) {
			result.add("Boolean");
		} else if (node.getType() == 21 || node.getType() == 93) {
			result.add("Number");
			result.add("String");
		} else if (node.getType() == 42) {
			result.add(new ThisVariableType());
		} else if (node.getType() == 30) {
			List<Node> children = ASTUtils
					.getNodeChildren(functionMap, node);
			if (children.size() >= 1) {
				Node child = children.get(0);
				if (child.getType() == 38) {
					// The name is also recorded as a class reference spanning the text that ends
					// at its position.
					addReference(new LocalReference(child.getString(), child
							.getPosition()
							- child.getString().length(), child.getPosition(),
							LocalReference.CLASS_REF));
					result.add(child.getString());
				}
			}
		} else if (node.getType() == 105){
			if (node instanceof FunctionNode){
				FunctionNodeVariableType functionType = new FunctionNodeVariableType((FunctionNode)node);
				registerFNVariableType(functionType);
				result.add(functionType);
			}
		} else if (node.getType() == 64) {
			// The literal's type is named anonymousTypeBase and takes position as its name range;
			// when the property list has an unexpected shape, no type name is added.
			JSTypeDescription typeDescription = getOrCreateTypeByObjectLiteral(
					node, anonymousTypeBase, position, true);
			if (typeDescription != null) {
				result.add(typeDescription.getTypeName());
			}
		} else if (node.getType() == 37) { // Class declarations, module pattern or plain calls
			DeclExtendResult extendResult=null;
			// Object.extend(new Super(), literal) gives a literal type whose supertype is Super.
			if ((extendResult=isObjectExtend(node))!=null){
				JSTypeDescription typeDescription = getOrCreateTypeByObjectLiteral(
						extendResult.objectLiteralNode,
						anonymousTypeBase, position, true);
				List<Object> superTypes = new ArrayList<Object>(1);
				superTypes.add(extendResult.typeName);
				typeDescription.addSupertypes(superTypes);
				result.add(typeDescription.getTypeName());
			}else
			if ((extendResult=isPrototypeClassDecl(node))!=null){
				JSTypeDescription typeDescription = getOrCreateTypeByObjectLiteral(
						extendResult.objectLiteralNode,
						anonymousTypeBase, position, true);
				if (extendResult.typeName != null) {
					List<Object> superTypes = new ArrayList<Object>(1);
					superTypes.add(extendResult.typeName);
					typeDescription.addSupertypes(superTypes);
				}
				result.add(typeDescription.getTypeName());
			}else
				if (isYahooModulePattern(node)){
					JSTypeDescription typeDescr=new JSTypeDescription(anonymousTypeBase, false);
					registerTypeInfo(typeDescr);
					result.add(typeDescr.getTypeName());
					if (position!=null) {
						typeDescr.setNameSourceStart(position.start);
						typeDescr.setNameSourceEnd(position.end);
					}
					YahooModuleDeclaration moduleDeclaration=new YahooModuleDeclaration();
					Node functionNode=ASTUtils.getNodeChildren(functionMap, node).get(0);
					moduleDeclaration.functionNode=functionNode;
					moduleDeclaration.typeDescription=typeDescr;
					addYahooModule(moduleDeclaration);
					nodeToTypes.put(functionNode, typeDescr);
				} else {
				// A call to a named function yields a FunctionReturnReferenceVariableType holding
				// the callee name as its only key.
				List<Node> children = ASTUtils
						.getNodeChildren(functionMap, node);
				if (children.size() >= 1
						&& children.get(0).getType() == 38) {
					String funcName = children.get(0).getString();
					if (funcName != null && funcName.length() != 0) {
						List<String> keys = new ArrayList<String>();
						keys.add(funcName);
						result.add(new FunctionReturnReferenceVariableType(
								keys));
					}
				}
			} 
		} else if (node.getType() == 38) { // Local Variables Types
			// Handling
			String name = node.getString();
			if (name != null && name.length() != 0) {
				JSVariableDescription variable = getCurrentScope()
						.getVariableDescription(name);
				if (variable != null) {
					result.addAll(variable.getTypes());
				}
			}
		}
		if (result.size() == 0) {
			calculateTypesOfExpression(node, result);
		}
		return result;
	}

	/**
	 * A nested assignment (a = b = v) is processed by handleExpression and its result types taken.
	 * A chain of at least two parts becomes a SequenceReferenceVariableType, handled through
	 * calculateThisExpressionTypes when it starts with this or a this-alias. Example: a.b.c with a
	 * typed T gives initial types {T} and the path "a.b.c". Shorter chains add nothing.
	 */
	private void calculateTypesOfExpression(Node node, Set<Object> result) {
		ExpressionResult expressionResult = analyzeRightPart(node);
		if (expressionResult == null)
			return;
		if (expressionResult.isMultipleAssignment) {
			Set<Object> expressionHandleTypes = handleExpression(expressionResult.assignmentNode);
			if (expressionHandleTypes != null) {
				result.addAll(expressionHandleTypes);
			}
			return;
		}
		if (expressionResult != null && expressionResult.leftPart != null
				&& expressionResult.leftPart.size() >= 2) {
			String firstPart = expressionResult.leftPart
					.get(0);
			if (firstPart == null || firstPart.length() == 0)
				return;
			if ("this".equals(firstPart) || isThisVarReference(firstPart)) {
				calculateThisExpressionTypes(result, expressionResult);
			} else {
				JSVariableDescription variable = getCurrentScope()
						.getVariableDescription(firstPart);
				Set<Object> initialTypes = new HashSet<Object>();
				if (variable != null) {
					Set<Object> varTypes = variable.getTypes();
					if (varTypes != null && varTypes.size() != 0) {
						initialTypes.addAll(varTypes);
					}
				}
				StringBuilder bld = new StringBuilder();
				for (int i=0; i<expressionResult.leftPart.size()-1;i++) {
					bld.append(expressionResult.leftPart.get(i));
					bld.append(".");
				}
				bld.append(expressionResult.leftPart
						.get(expressionResult.leftPart.size() - 1));
				SequenceReferenceVariableType sequenceType = new SequenceReferenceVariableType(
						initialTypes, bld.toString());
				result.add(sequenceType);
				return;
			}
		}
	}

	/**
	 * If this resolves to a type, the sequence starts at that type's name with the full path,
	 * "this" included. If it resolves to a scope, exactly two parts add the variable of the second
	 * part's name from that scope itself, and longer chains add the path from the second part on
	 * with no initial types, so this.a.b gives "a.b".
	 */
	private void calculateThisExpressionTypes(Set<Object> result,
			ExpressionResult expressionResult) {
		ThisResolvingResult thisResolved = resolveThis(getCurrentScope());
		if (!thisResolved.resolved) {
			return;
		}
		if (thisResolved.type != null) {
			JSTypeDescription thisType = thisResolved.type;
			Set<Object> initialTypes = new HashSet<Object>(1);
			String typeName = thisType.getTypeName();
			initialTypes.add(typeName);
			StringBuilder bld = new StringBuilder();
			for (int i = 0; i < expressionResult.leftPart.size() - 1; i++) {
				bld.append(expressionResult.leftPart.get(i));
				bld.append(".");
			}
			bld.append(expressionResult.leftPart
					.get(expressionResult.leftPart.size() - 1));
			SequenceReferenceVariableType sequenceType = new SequenceReferenceVariableType(
					initialTypes, bld.toString());
			result.add(sequenceType);
			return;
		}
		if (thisResolved.scope != null) {
			if (expressionResult.leftPart.size() != 2) {
				StringBuilder bld = new StringBuilder();
				for (int i = 1; i < expressionResult.leftPart.size() - 1; i++) {
					bld.append(expressionResult.leftPart.get(i));
					bld.append(".");
				}
				bld.append(expressionResult.leftPart
						.get(expressionResult.leftPart.size() - 1));
				SequenceReferenceVariableType sequenceType = new SequenceReferenceVariableType(
						Collections.emptySet(), bld.toString());
				result.add(sequenceType);
			} else {
				JSVariableDescription variable = thisResolved.scope
						.getVariableDescription(expressionResult.leftPart.get(1));
				if (variable != null) {
					result.add(variable);
				}
			}
		}
	}

	/**
	 * For each variable of scope: a function-typed variable yields a FunctionJSIndexEntry, with
	 * the variable's doc comment merged into the function description first; what remains after
	 * removing function types, if anything, yields a VariableJSIndexEntry followed by the slave
	 * types it names. Root entries carry the extra bit 0x4000.
	 */
	private void reportScopeVariables(JSScope scope, boolean reportToStructure) {
		int additionalModifiers = 0;
		if (scope.isRootScope()) {
			additionalModifiers = additionalModifiers | 0x4000;
		}
		Map<String, JSVariableDescription> variables = scope.getVariables();
		for (JSVariableDescription variableInfo : variables.values()) {
			List<Object> types = new ArrayList<Object>();
			if (variableInfo.getTypes() != null) {
				types.addAll(variableInfo.getTypes());
			}
			FunctionVariableType functionVariableType = containsFunctionVariableType(types);
			if (functionVariableType != null) {
				JSFunctionDescription functionDescription = functionVariableType
						.getMethodDescription();
				if (functionDescription != null) {
					String variableDocComment = variableInfo.getComment();
					if (variableDocComment != null) {
						StructureUtils
								.addCommentInformationToFunctionDescription(
										functionDescription,
										variableDocComment);
					}
					FunctionJSIndexEntry entry = new FunctionJSIndexEntry(
							variableInfo.getName(), moduleName,
							functionDescription.getNameSourceStart(),
							functionDescription.getModifiers()
									| additionalModifiers,
							functionDescription.getReturnTypes(),
							functionDescription.getParameters(),
							variableInfo.getIsImplicit());
					reportEntry(entry);
				}
			}
			JSVariableDescription varToReport = variableInfo;
			JSVariableDescription pureField = StructureUtils
					.removeFunctionTypes(variableInfo);
			if (pureField != null) {
				varToReport = pureField;
			}
			// A function-typed variable for which removeFunctionTypes returns null gets only the
			// function entry above.
			if (functionVariableType != null && pureField == null)
				continue;
			types = new ArrayList<Object>();
			if (varToReport.getTypes() != null) {
				types.addAll(varToReport.getTypes());
			}
			VariableJSIndexEntry entry = new VariableJSIndexEntry(
					varToReport.getName(), moduleName, varToReport
							.getStartOffset(), varToReport.getModifiers()
							| additionalModifiers, types, varToReport
							.getIsImplicit());
			reportVariableSlaveTypes(varToReport);
			reportEntry(entry);
			// Implicit variables stay out of the outline, and so does a variable that isSingleton
			// matches to an object-literal type of its own name.
			if (reportToStructure&&!variableInfo.getIsImplicit()) {
				ISourceElementRequestor.FieldInfo fieldInfo = varToReport.asDLTKFieldInfo();
				fieldInfo.modifiers |= additionalModifiers;
				JSTypeDescription singletonType=isSingleton(varToReport);
				if (singletonType==null){
					sourceElementRequestor.enterField(fieldInfo);
					sourceElementRequestor.exitField(varToReport
							.getStartOffset());
				}
			}
		}
	}

	/**
	 * Returns the type only when the variable has exactly one type, a String equal to its own name
	 * that does not start with "!", naming a normal or slave type built from an object literal;
	 * e.g. Config typed "Config" where Config is such a type.
	 */
	private JSTypeDescription isSingleton(JSVariableDescription variable) {
		Set<Object> varTypes = variable.getTypes();
		if (varTypes.size()!=1) return null;
		Object type=varTypes.iterator().next();
		if (!(type instanceof String)) return null;
		String typeName=(String)type;
		if (typeName==null||typeName.length()==0||typeName.startsWith("!")) return null;
		if (!typeName.equals(variable.getName())) return null;
		if (types.get(typeName)!=null){
			JSTypeDescription currentDescr=types.get(typeName);
			if (currentDescr.isObjectLiteral()) return currentDescr;
			return null;
		}
		if (slaveTypes.get(typeName)!=null){
			JSTypeDescription currentDescr=slaveTypes.get(typeName);
			if (currentDescr.isObjectLiteral()) return currentDescr;
			return null;
		}
		return null;
	}

	/**
	 * Accepts only node types 130, 129, 34 and 7. A type-34 node is analysed itself. For the
	 * others, analysis starts at the deepest type-37 node on the chain of first children below the
	 * expression; with none, or when only the expression is type 37, it starts at the expression's
	 * first child.
	 */
	private ExpressionResult analyzeExpression(Node expression) {
		if (expression.getType() != 130
				&& expression.getType() != 129
				&& expression.getType() != 34
				&& expression.getType() != 7) {
			return null;
		}
		ExpressionResult result = new ExpressionResult();
		result.pos = expression.getPosition();
		Node initialNode = null;
		if (expression.getType() != 34) {
			Node startNode = expression;
			Node currentChildNode = startNode;
			Node currentParentNode = startNode;
			while (true) {
				if (currentChildNode.getType() == 37) {
					startNode = currentParentNode;
				}
				List<Node> children = ASTUtils.getNodeChildren(functionMap,
						currentChildNode);
				if (children == null || children.size() == 0)
					break;
				currentParentNode = currentChildNode;
				currentChildNode = children.get(0);
			}
			List<Node> children = ASTUtils.getNodeChildren(functionMap,
					startNode);
			if (children == null || children.size() < 1)
				return null;
			initialNode = children.get(0);
		} else {
			initialNode = expression;
		}
		return analyzeSubexpression(result, initialNode);
	}

	/**
	 * A type-8 start yields null. A type-34 node with three children takes its third child as the
	 * value; a type-37 node takes its first child as callee and the rest as arguments. The walk
	 * then collects the second child's string of each type-34 or type-33 node down the first
	 * children and stops at a type-38 name or a this node. For a.b.c = v it collects c, b, a and
	 * reverses them to [a, b, c].
	 */
	private ExpressionResult analyzeSubexpression(ExpressionResult result,
			Node currentNode) {
		List<Node> children = ASTUtils
				.getNodeChildren(functionMap, currentNode);
		if (currentNode.getType() == 8)
			return null;
		if (currentNode.getType() == 34) {
			result.leftPartIsCall = false;
			if (children.size() != 3)
				return null;
			result.rightPart = children.get(2);
		} else if (currentNode.getType() == 37) {
			result.leftPartIsCall = true;
			if (children.size() < 1)
				return null;
			for (int i = 1; i < children.size(); i++) {
				Node child = children.get(i);
				result.callParameters.add(child);
			}
			currentNode = children.get(0);
		}
		while (true) {
			if (currentNode == null)
				break;
			children = ASTUtils.getNodeChildren(functionMap, currentNode);
			if (currentNode.getType() == 34) {
				if (children.size() != 3)
					break;
				Node secondChild = children.get(1);
				result.leftPart.add(secondChild.getString());
			} else if (currentNode.getType() == 33) {
				if (children.size() != 2)
					break;
				Node secondChild = children.get(1);
				result.leftPart.add(secondChild.getString());
			} else if (currentNode.getType() == 38) {
				result.leftPart.add(currentNode.getString());
				break;
			}else if (currentNode.getType() == 42) {
				result.leftPart.add("this");
				break;
			}else {
				break;
			}
			if (children != null && children.size() > 0)
				currentNode = children.get(0);
			else
				currentNode = null;
		}
		Collections.reverse(result.leftPart);
		return result;
	}
	
	/**
	 * Same walk as analyzeSubexpression, except a type-34 start is not descended: it is returned
	 * with isMultipleAssignment set so calculateTypesOfExpression processes the inner assignment
	 * as a whole.
	 */
	private ExpressionResult analyzeRightPart(Node startNode) {
		ExpressionResult result=new ExpressionResult();
		Node currentNode = startNode;
		List<Node> children = ASTUtils
				.getNodeChildren(functionMap, currentNode);
		if (currentNode.getType() == 8)
			return null;
		if (currentNode.getType() == 34) {
			result.isMultipleAssignment=true;
			result.assignmentNode=currentNode;
			return result;
		} else if (currentNode.getType() == 37) {
			result.leftPartIsCall = true;
			if (children.size() < 1)
				return null;
			for (int i = 1; i < children.size(); i++) {
				Node child = children.get(i);
				result.callParameters.add(child);
			}
			currentNode = children.get(0);
		}
		while (true) {
			if (currentNode == null)
				break;
			children = ASTUtils.getNodeChildren(functionMap, currentNode);
			if (currentNode.getType() == 34) {
				if (children.size() != 3)
					break;
				Node secondChild = children.get(1);
				result.leftPart.add(secondChild.getString());
			} else if (currentNode.getType() == 33) {
				if (children.size() != 2)
					break;
				Node secondChild = children.get(1);
				result.leftPart.add(secondChild.getString());
			} else if (currentNode.getType() == 38) {
				result.leftPart.add(currentNode.getString());
				break;
			}else if (currentNode.getType() == 42) {
				result.leftPart.add("this");
				break;
			}else {
				break;
			}
			if (children != null && children.size() > 0)
				currentNode = children.get(0);
			else
				currentNode = null;
		}
		Collections.reverse(result.leftPart);
		return result;
	}

	/**
	 * Non-call two-part chains starting with this or a this-alias define a member on this; other
	 * non-call chains try checkForJSPrototype; calls, single names and prototype checks that
	 * returned null fall through to handleImplicitDeclaration. The result describes the assigned
	 * target, or is null.
	 */
	private Set<Object> handleExpression(Node expression) {
		ExpressionResult expResult = analyzeExpression(expression);
		if (expResult == null)
			return null;
		if (expResult.leftPart.size() == 0)
			return null;
		if (!expResult.leftPartIsCall) {
			if (expResult.leftPart.size() == 2
					&& ("this".equals(expResult.leftPart.get(0))||isThisVarReference(expResult.leftPart.get(0)))) {
				return handleThisExpression(expression, expResult);
			} else {
				Set<Object> prototypeResult = null;
				if ((prototypeResult = checkForJSPrototype(expression,
						expResult)) != null) {
					return prototypeResult;
				}
			}
		}
		return handleImplicitDeclaration(expression, expResult);
	}

	/**
	 * Creates a variable for the member name, typed from the assigned value, and adds it as a
	 * field of this's type or, when this resolved to a scope, as a variable of that scope. The
	 * returned set holds that variable itself.
	 */
	private Set<Object> handleThisExpression(Node expression,
			ExpressionResult expResult) {
		JSTypeDescription type=null;
		ThisResolvingResult thisResolved=resolveThis(getCurrentScope());
		if (!thisResolved.resolved){
			return null;
		}
		// The member name is the type base, so this.opts set to an object literal yields a literal
		// type named opts.
		Set<Object> fieldTypes = calculateTypes(expResult.rightPart,
				expResult.leftPart.get(expResult.leftPart.size() - 1));
		int startPos = expression.getStart();
		int endPos = expression.getStart();
		if (type!=null){
			List<Node> exprChildren = ASTUtils.getNodeChildren(functionMap,
					expression);
			if (exprChildren.size() >= 1) {
				Node firstChild = exprChildren.get(0);
				List<Node> firstNodeChildren = ASTUtils.getNodeChildren(
						functionMap, firstChild);
				if (firstNodeChildren.size() >= 1) {
					Node possibleThisNode = firstNodeChildren.get(0);
					if (possibleThisNode.getType() == 42) {
						startPos = possibleThisNode.getStart();
						endPos = possibleThisNode.getPosition();
					}
				}
			}
		}
		String comment = StructureUtils.findComment(content, expression
				.getStart());
		JSVariableDescription variable = new JSVariableDescription(expResult.leftPart
				.get(1), startPos, endPos, comment);
		if (fieldTypes != null && fieldTypes.size() != 0) {
			variable.addTypes(fieldTypes);
		}
		if (thisResolved.type!=null){
			thisResolved.type.addField(variable);
		} else if (thisResolved.scope!=null){
			thisResolved.scope.registerVariable(variable, true);
		}
		Set<Object> toReturn = new HashSet<Object>();
		toReturn.add(variable);
		return toReturn;
	}

	/**
	 * Handles X.prototype = v and X.prototype.m = v. X's type is found in normal then slave types;
	 * otherwise a slave type named X is created when X is a visible variable, which then gets that
	 * type, or else an external type. Finally X is registered in the current scope with that type
	 * and its name is returned.
	 */
	private Set<Object> checkForJSPrototype(Node expression,
			ExpressionResult expResult) {
		if (expResult.leftPart == null)
			return null;
		if (expResult.leftPart.size() < 2)
			return null;
		if (expResult.leftPartIsCall)
			return null;
		if (!expResult.leftPart.get(1).equals("prototype"))
			return null;
		String typeName = expResult.leftPart.get(0);
		JSTypeDescription typeDescription = types.get(typeName);
		if (typeDescription == null) {
			typeDescription = slaveTypes.get(typeName);
			if (typeDescription == null) {
				JSVariableDescription variable = getCurrentScope()
						.getVariableDescription(expResult.leftPart.get(0));

				if (variable != null) {
					typeDescription = new JSTypeDescription(typeName, true);
					typeDescription.setDeclarationStart(expression
							.getPosition());
					registerTypeInfo(typeDescription);
					variable.addType(typeDescription.getTypeName());
				} else {
					typeDescription = externalTypes.get(typeName);
					if (typeDescription == null) {
						typeDescription = new JSTypeDescription(typeName, false);
						typeDescription.setExternal(true);
						registerTypeInfo(typeDescription);
					}
				}
			}
		}
		// In the two-part form a single inferred String type of the value becomes a supertype,
		// e.g. a value typed "Bar" makes Bar a supertype of X; a single function type counts only
		// when the value names a function-typed variable. Returning null here sends the expression
		// on to handleImplicitDeclaration.
		if (expResult.leftPart.size() == 2) {
			if (expResult.rightPart == null)
				return null;
			Set<Object> rightPartTypes = calculateTypes(expResult.rightPart,
					typeName);
			if (rightPartTypes == null || rightPartTypes.size() != 1)
				return null;
			Object rightPartType = rightPartTypes.iterator().next();
			List<Object> superTypes = new ArrayList<Object>();
			if (rightPartType instanceof String) {
				superTypes.add(rightPartType);
			} else if (rightPartType instanceof FunctionVariableType) {
				if (expResult.rightPart.getType() != 38)
					return null;
				JSVariableDescription rightVar = getCurrentScope()
						.getVariableDescription(expResult.rightPart.getString());
				if (rightVar == null)
					return null;
				FunctionVariableType rightVarFunctionType = StructureUtils
						.hasFunctionType(rightVar);
				if (rightVarFunctionType == null)
					return null;
				String rightTypeName = rightVar.getName();
				if (rightTypeName == null || rightTypeName.length() == 0)
					return null;
				JSTypeDescription rightTypeDescription = types.get(rightTypeName);
				if (rightTypeDescription == null) {
					rightTypeDescription = slaveTypes.get(rightTypeName);
					if (rightTypeDescription == null) {
						rightTypeDescription = new JSTypeDescription(
								rightTypeName, true);
						registerTypeInfo(rightTypeDescription);
					}
				}
				superTypes.add(rightTypeDescription.getTypeName());
			}
			if (superTypes.size() > 0) {
				typeDescription.addSupertypes(superTypes);
			}
		} else if (expResult.leftPart.size() == 3) {
			// In the three-part form m becomes a field of X typed from the value, and when a type
			// is found the value node is mapped to X's type in nodeToTypes.
			JSVariableDescription field = new JSVariableDescription(expResult.leftPart
					.get(2), expression.getStart(), expression
					.getPosition() - 1, null);
			String comment = StructureUtils.findComment(content, expression
					.getPosition());
			field.setComment(comment);
			Set<Object> types = calculateTypes(expResult.rightPart, field
					.getName());
			if (types != null && types.size() != 0) {
				nodeToTypes.put(expResult.rightPart,typeDescription);
				field.addTypes(types);
			}
			typeDescription.addField(field);
		}
		JSVariableDescription initialVariableToReport = getCurrentScope()
				.getVariableDescription(expResult.leftPart.get(0));
		if (initialVariableToReport == null) {
			initialVariableToReport = new JSVariableDescription(expResult.leftPart
					.get(0), expression.getStart(), expression
					.getPosition() - 1, null);
		}
		initialVariableToReport.addType(typeDescription.getTypeName());
		getCurrentScope().registerVariable(initialVariableToReport, true);
		Set<Object> toReturn = new HashSet<Object>();
		toReturn.add(typeDescription.getTypeName());
		return toReturn;
	}

	/**
	 * A single name is handled directly; a dotted id first loses any repeated leading prefix
	 * through filterId.
	 */
	private void handleSDOCDeclaration(ScriptDocComment comment, int pos) {
		List<String> id = SDocParser.getSplitIDAsList(comment);
		if (id == null)
			return;
		if (id.size() == 1) {
			handleSimpleSDocDeclaration(comment, pos, id);
		} else {
			id = filterId(id);
			handleComplexSDocDeclaration(comment, pos, id);
		}

	}

	/**
	 * Finds the first later occurrence of the first name, not searching the last element, and if
	 * the elements from there repeat the whole prefix, returns the list from that occurrence. [a,
	 * b, a, b, c] repeats at 2, prefix [a, b] matches, giving [a, b, c]; [a, b, a] is unchanged.
	 */
	private List<String> filterId(List<String> id) {
		if (id.size() == 1)
			return id;
		String firstName = id.get(0);
		if (firstName == null)
			return id;
		int repeatPosition = -1;
		for (int i = 1; i < id.size() - 1; i++) {
			String currentName = id.get(i);
			if (firstName.equals(currentName)) {
				repeatPosition = i;
				break;
			}
		}
		if (repeatPosition == -1)
			return id;
		int repeatLength = repeatPosition;
		if (repeatPosition + repeatLength > id.size())
			return id;
		for (int i = 0; i < repeatLength; i++) {
			String name1 = id.get(i);
			String name2 = id.get(repeatPosition + i);
			if (!name1.equals(name2))
				return id;
		}
		List<String> result = new ArrayList<String>();
		for (int i = repeatPosition; i < id.size(); i++) {
			result.add(id.get(i));
		}
		return result;
	}

	/**
	 * For a.b.c, a is found or created and gets its existing normal or slave type, or a new slave
	 * type "!" plus the short module name plus "a"; each middle part is reused or added as a field
	 * with such a type; the last part becomes a field typed as an implicit function or with the
	 * comment's type name. Type names from the comment are created as registered normal types when
	 * absent.
	 */
	private void handleComplexSDocDeclaration(ScriptDocComment comment,
			int pos, List<String> id) {
		JSVariableDescription initialVariableToReport = getCurrentScope().getVariableDescription(
				id.get(0));
		if (initialVariableToReport == null) {
			initialVariableToReport = new JSVariableDescription(id.get(0),
					pos, pos, null);
		}
		JSTypeDescription currentTypeDescription = getOrCreateNormalOrSlaveTypeDescription(
				initialVariableToReport, "!" + getShortModuleName()
						+ id.get(0), true, true, true, true);
		initialVariableToReport.addType(currentTypeDescription.getTypeName());
		for (int i = 1; i < id.size() - 1; i++) {
			String name = id.get(i);
			JSVariableDescription currentField = currentTypeDescription.getField(name);
			if (currentField == null) {
				currentField = new JSVariableDescription(name, pos, pos, null);
				currentTypeDescription.addField(currentField);
			}
			currentTypeDescription = getOrCreateNormalOrSlaveTypeDescription(
					currentField, "!" + getShortModuleName() + name, true,
					true, true, true);
			currentField.addType(currentTypeDescription.getTypeName());
		}
		String name = id.get(id.size() - 1);
		if (SDocParser.isMethod(comment)) {
			JSVariableDescription fieldToAdd = new JSVariableDescription(name, pos, pos,
					null);
			currentTypeDescription.addField(fieldToAdd);
			ImplicitFunctionVariableType fieldType = new ImplicitFunctionVariableType(
					name);
			String returnType = SDocParser.getType(comment);
			if (returnType != null && returnType.length() != 0) {
				getOrCreateNormalOrSlaveTypeDescription((String)null, returnType,
						false, false, false, true);
				fieldType.addReturnType(returnType);
			}
			setSDocMethodParameters(comment, fieldType);
			fieldToAdd.addType(fieldType);
		} else {
			JSVariableDescription fieldToAdd = new JSVariableDescription(name, pos, pos,
					null);
			String type = SDocParser.getType(comment);
			if (type != null && type.length() != 0) {
				getOrCreateNormalOrSlaveTypeDescription((String)null, type, false, false,
						false, true);
				fieldToAdd.addType(type);
			}
			currentTypeDescription.addField(fieldToAdd);
		}
		getCurrentScope().registerVariable(initialVariableToReport, true);

	}

	/**
	 * A single name becomes a root-level variable typed as an implicit function with documented
	 * return type and parameters, or with the comment's type; that type is created as a registered
	 * normal type when absent.
	 */
	private void handleSimpleSDocDeclaration(ScriptDocComment comment, int pos,
			List<String> id) {
		String name = id.get(0);
		if (SDocParser.isMethod(comment)) {
			ImplicitFunctionVariableType type = new ImplicitFunctionVariableType(
					name);
			String returnType = SDocParser.getType(comment);
			if (returnType != null && returnType.length() != 0) {
				getOrCreateNormalOrSlaveTypeDescription((String)null, returnType, false, false,
						false, true);
				type.addReturnType(returnType);
			}
			setSDocMethodParameters(comment, type);
			JSVariableDescription variableToReport = new JSVariableDescription(name, pos, pos,
					null);
			variableToReport.addType(type);
			getCurrentScope().registerVariable(variableToReport, true);
		} else {
			JSVariableDescription variableToReport = new JSVariableDescription(name, pos, pos,
					null);
			String type = SDocParser.getType(comment);
			if (type != null && type.length() != 0) {
				getOrCreateNormalOrSlaveTypeDescription((String)null, type, false, false,
						false, true);
				variableToReport.addType(type);
			}
			getCurrentScope().registerVariable(variableToReport, true);
		}

	}

	/**
	 * Each documented parameter gets a one-element set holding its type; parameters are added in
	 * the map's iteration order.
	 */
	private void setSDocMethodParameters(ScriptDocComment comment,
			ImplicitFunctionVariableType type) {
		Map<String, String> parameters = SDocParser.getParameters(comment);
		if (parameters == null || parameters.size() <= 0)
			return;
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			Set<String> types = new HashSet<String>();
			types.add(entry.getValue());
			type.addParameter(entry.getKey(), types);
		}
	}

	private Set<Object> handleImplicitDeclaration(Node expression,
			ExpressionResult expResult) {
		if (expResult.leftPart == null || expResult.leftPart.size() == 0)
			return null;
		if (expResult.leftPart.size() == 1) {
			handleSimpleImplicitDeclaration(expression, expResult);
		} else {
			return handleComplexImplicitDeclaration(expression, expResult);
		}
		return null;
	}

	/**
	 * For a.b.c = v or a.b.c(...), a gets slave type "!" plus the short module name plus "a", and
	 * each middle part is added as a new field with its own such type. In module "app.js", a.b.c =
	 * 1 types a as "!app.jsa" and field b as "!app.jsb", and c is then typed from the value. The
	 * returned set holds the last field only in the non-call case.
	 */
	private Set<Object> handleComplexImplicitDeclaration(Node expression,
			ExpressionResult expResult) {
		Set<Object> toReturnTypes = new HashSet<Object>();
		JSVariableDescription initialVariableToReport = getCurrentScope().getVariableDescription(
				expResult.leftPart.get(0));
		if (initialVariableToReport == null) {
			initialVariableToReport = new JSVariableDescription(expResult.leftPart
					.get(0), expression.getStart(), expression
					.getPosition(), null);
		}
		JSTypeDescription currentTypeDescription = getOrCreateSlaveTypeDescription("!"
				+ getShortModuleName() + expResult.leftPart.get(0));
		initialVariableToReport.addType(currentTypeDescription.getTypeName());
		for (int i = 1; i < expResult.leftPart.size() - 1; i++) {
			String name = expResult.leftPart.get(i);
			JSVariableDescription fieldToAdd = new JSVariableDescription(name,
					expression.getStart(), expression.getPosition(), null);
			currentTypeDescription.addField(fieldToAdd);
			currentTypeDescription = getOrCreateSlaveTypeDescription("!"
					+ getShortModuleName() + name);
			fieldToAdd.addType(currentTypeDescription.getTypeName());
		}
		String name = expResult.leftPart.get(expResult.leftPart.size() - 1);
		// A call target becomes a field typed as an implicit function whose parameters come from
		// the call arguments.
		if (expResult.leftPartIsCall) {
			JSVariableDescription fieldToAdd = new JSVariableDescription(name,
					expression.getStart(), expression.getPosition(), null);
			currentTypeDescription.addField(fieldToAdd);
			ImplicitFunctionVariableType fieldType = new ImplicitFunctionVariableType(
					name);
			setFuncTypeParameterFromExpressionResult(expResult, name, fieldType);
			fieldToAdd.addType(fieldType);
		} else {
			JSVariableDescription fieldToAdd = new JSVariableDescription(name,
					expression.getStart(), expression.getPosition(), null);
			String anonymousTypeName="!" + getShortModuleName()+ name;
			// For a module-pattern value the type base is the full dotted path such as "a.b.c",
			// without the "!" prefix the outline reporting skips.
			if (isYahooModulePattern(expResult.rightPart)){
				StringBuilder bld=new StringBuilder();
				for (int i=0; i<expResult.leftPart.size(); i++){
					bld.append(expResult.leftPart.get(i));
					if (i!=expResult.leftPart.size()-1) bld.append(".");
				}
				anonymousTypeName=bld.toString();
			}
			// The name range is zero-length at the expression's end position.
			Set<Object> returnTypes = calculateTypes(expResult.rightPart, anonymousTypeName, new ScriptOrFnNode.Position(expression.getPosition(), expression.getPosition()));
			if (returnTypes != null && returnTypes.size() != 0) {
				fieldToAdd.addTypes(returnTypes);
			}
			currentTypeDescription.addField(fieldToAdd);
			toReturnTypes.add(fieldToAdd);
		}
		getCurrentScope().registerVariable(initialVariableToReport, true);
		return toReturnTypes;
	}

	/**
	 * A call x(...) registers x as an implicit function-typed variable. An assignment x = v
	 * registers x as implicit only when no type can be inferred for v; when types are found it
	 * returns without registering, though types made while inferring under base "!x" stay
	 * registered.
	 */
	private void handleSimpleImplicitDeclaration(Node expression,
			ExpressionResult expResult) {
		String name = expResult.leftPart.get(0);
		int position = expression.getPosition();
		if (expResult.leftPartIsCall) {
			ImplicitFunctionVariableType type = new ImplicitFunctionVariableType(
					name);
			setFuncTypeParameterFromExpressionResult(expResult, name, type);
			JSVariableDescription variableToReport = new JSVariableDescription(name,
					expression.getStart(), position, null);
			variableToReport.addType(type);
			variableToReport.setImplicit(true);
			getCurrentScope().registerVariable(variableToReport, true);
		} else {
			JSVariableDescription variableToReport = getCurrentScope().getVariableDescription(
					name);
			if (variableToReport == null) {
				variableToReport = new JSVariableDescription(name,
						expression.getStart(), position, null);
			}
			if (expResult.rightPart != null) {
				Set<Object> types = calculateTypes(expResult.rightPart,"!" + name);
				if (types != null && types.size() != 0) {
					return;
				} 
			}
			variableToReport.setImplicit(true);
			getCurrentScope().registerVariable(variableToReport, true);
		}
	}

	/**
	 * A non-name argument becomes a parameter named "arg" plus its index with no types; a name
	 * argument keeps its name with the String types inferred for it, so f(a, 3) gives a and arg1.
	 */
	private void setFuncTypeParameterFromExpressionResult(
			ExpressionResult expResult, String name,
			ImplicitFunctionVariableType type) {
		for (int i = 0; i < expResult.callParameters.size(); i++) {
			Node currentParamNode = expResult.callParameters.get(i);
			Set<String> emptyParSet=Collections.emptySet();
			if (currentParamNode.getType() != 38) {
				type.addParameter("arg" + i, emptyParSet);
			} else {
				String paramName = currentParamNode.getString();
				if (paramName == null || name.length() == 0) {
					type.addParameter("arg" + i,  emptyParSet);
				} else {
					Set<Object> currentParamTypes = calculateTypes(
							currentParamNode, "!" + getShortModuleName()
									+ paramName);
					Set<String> strTypes = new HashSet<String>();
					if (currentParamTypes != null) {
						for (Object currentParamType : currentParamTypes) {
							if (currentParamType instanceof String) {
								strTypes.add((String) currentParamType);
							}
						}
					}
					type.addParameter(paramName, strTypes);
				}
			}
		}
	}

	/**
	 * Looks the name up among slave types and creates and registers a slave type when it is
	 * missing.
	 */
	private JSTypeDescription getOrCreateSlaveTypeDescription(String name) {
		JSTypeDescription description = slaveTypes.get(name);
		if (description == null) {
			description = new JSTypeDescription(name, true);
			registerTypeInfo(description);
		}
		return description;
	}

	private JSTypeDescription getOrCreateNormalOrSlaveTypeDescription(
			String variableName, String typeBaseName,
			boolean useAnyNormalType, boolean useAnySlaveType,
			boolean createSlaveType, boolean registerType) {
		JSVariableDescription variableDescription = null;
		if (variableName != null) {
			getCurrentScope().getVariableDescription(
					variableName);
		}
		return getOrCreateNormalOrSlaveTypeDescription(variableDescription,
				typeBaseName, useAnyNormalType, useAnySlaveType,
				createSlaveType, registerType);
	}

	/**
	 * If the variable already has a String type naming a normal type (with useAnyNormalType) or a
	 * slave type (with useAnySlaveType), that type is returned. Otherwise typeBaseName is looked
	 * up in the normal or slave map, chosen by createSlaveType, and created when absent,
	 * registered only with registerType.
	 */
	private JSTypeDescription getOrCreateNormalOrSlaveTypeDescription(
			JSVariableDescription variableDescription, String typeBaseName,
			boolean useAnyNormalType, boolean useAnySlaveType,
			boolean createSlaveType, boolean registerType) {
		if (variableDescription != null && variableDescription.getTypes() != null
				&& variableDescription.getTypes().size() != 0) {
			if (useAnyNormalType) {
				for (Object type : variableDescription.getTypes()) {
					if (type instanceof String) {
						String currentTypeName = (String) type;
						JSTypeDescription typeDescr = types.get(currentTypeName);
						if (typeDescr != null)
							return typeDescr;
					}
				}
			}
			if (useAnySlaveType) {
				for (Object type : variableDescription.getTypes()) {
					if (type instanceof String) {
						String currentTypeName = (String) type;
						JSTypeDescription typeDescr = slaveTypes
								.get(currentTypeName);
						if (typeDescr != null)
							return typeDescr;
					}
				}
			}
		}
		if (!createSlaveType) {
			JSTypeDescription description = types.get(typeBaseName);
			if (description == null) {
				description = new JSTypeDescription(typeBaseName, false);
				if (registerType) {
					registerTypeInfo(description);
				}
			}
			return description;
		} else {
			JSTypeDescription description = slaveTypes.get(typeBaseName);
			if (description == null) {
				description = new JSTypeDescription(typeBaseName, true);
				if (registerType) {
					registerTypeInfo(description);
				}
			}
			return description;
		}
	}
	
	/**
	 * Always builds a new description; registering with rewriteExisting replaces a normal type of
	 * the same name, while slave and external entries are stored only when absent.
	 */
	private JSTypeDescription createAndReplaceNormalOrSlaveTypeDescription(
			String typeBaseName, boolean createSlaveType, boolean registerType) {
		if (!createSlaveType) {
			JSTypeDescription description = new JSTypeDescription(typeBaseName, false);
			if (registerType) {
				registerTypeInfo(description, true);
			}
			return description;
		} else {
			JSTypeDescription description = new JSTypeDescription(typeBaseName, true);
			if (registerType) {
				registerTypeInfo(description, true);
			}
			return description;
		}
	}

	/**
	 * Makes a type named after the current function scope, adds a base type named in the
	 * function's doc comment as supertype, and registers it. The source node makes nodeToTypes map
	 * the function node to the result, so later lookups for this scope find it. A registered type
	 * of that name absorbs the new one and is returned instead.
	 */
	private JSTypeDescription createTypeFromCurrentFunctionScope() {
		JSScope currentScope = getCurrentScope();
		if (!(currentScope instanceof JSFunctionScope))
			return null;
		JSFunctionScope constructorScope = (JSFunctionScope) currentScope;
		String className = constructorScope.getName();
		if (className == null || className.length() == 0) {
			return null;
		}
		JSTypeDescription typeInfo = new JSTypeDescription(className,
				constructorScope);
		typeInfo.setSourceNode(constructorScope.getNode());
		if (constructorScope.getNode() instanceof FunctionNode){
			String comment = ((FunctionNode)constructorScope.getNode()).getFunctionComments();
			if (comment!=null&&comment.length()!=0){
				JSDocCommentDescription   parsedComment=StructureUtils.parseComment(comment);
				if (parsedComment!=null&& parsedComment.getBaseType()!=null&&parsedComment.getBaseType().length()>0){
					typeInfo.addSupertype(parsedComment.getBaseType());
				}
			}
		}
		return registerTypeInfo(typeInfo);
	}

	private JSTypeDescription registerTypeInfo(JSTypeDescription toRegister) {
		return registerTypeInfo(toRegister, false);
	}

	/**
	 * The map is chosen by slave flag, then external flag, else normal. Without rewriteExisting an
	 * existing entry is kept, existingInfo.mergeInto(toRegister) is called and the existing entry
	 * is returned with the source node mapped to it, so callers must use the returned object. With
	 * rewriteExisting normal types are replaced and slave or external entries stored only if
	 * absent, and toRegister is returned either way.
	 */
	private JSTypeDescription registerTypeInfo(JSTypeDescription toRegister, boolean rewriteExisting) {
		JSTypeDescription existingInfo=null;
		if (toRegister.getIsSlave()) {
			existingInfo=slaveTypes.get(toRegister.getTypeName());
		} else  if (toRegister.getIsExternal()) {
			existingInfo = externalTypes.get(toRegister.getTypeName());
		} else {
			existingInfo = types.get(toRegister.getTypeName());
		}
		if (existingInfo != null&&(!rewriteExisting)) {
			existingInfo.mergeInto(toRegister);
			if (toRegister.getSourceNode() != null) {
				nodeToTypes
						.put(toRegister.getSourceNode(), existingInfo);
			}
			return existingInfo;
		} else {
			if (toRegister.getIsSlave()) {
				if (slaveTypes.get(toRegister.getTypeName()) == null) {
					slaveTypes.put(toRegister.getTypeName(), toRegister);
				}
			}
			else if (toRegister.getIsExternal()) {
				if (externalTypes.get(toRegister.getTypeName()) == null) {
					externalTypes.put(toRegister.getTypeName(), toRegister);
				}
			}
			else{
				types.put(toRegister.getTypeName(), toRegister);
			}
			if (toRegister.getSourceNode() != null) {
				nodeToTypes.put(toRegister.getSourceNode(), toRegister);
			}
		}
		return toRegister;
	}

	/**
	 * Normal and external types each yield a type entry followed by field and method entries keyed
	 * "Type/member"; slave types are sent only through reportVariableSlaveTypes.
	 */
	private void reportNamedTypesToIndex() {
		for (JSTypeDescription typeInfo : types.values()) {
			String key = typeInfo.getTypeName();
			TypeJSIndexEntry entry = new TypeJSIndexEntry(key, moduleName,
					typeInfo.getNameSourceStart(), 0, typeInfo.getSupertypes());
			reportEntry(entry);
			List<JSVariableDescription> fields = typeInfo.getFields();
			if (fields != null) {
				for (JSVariableDescription fieldInfo : fields) {
					reportField(typeInfo, fieldInfo);
				}
			}
			List<JSFunctionDescription> methods = typeInfo.getMethods();
			if (methods != null) {
				for (JSFunctionDescription methodDescription : methods) {
					reportMethod(typeInfo, methodDescription);
				}
			}
		}
		for (JSTypeDescription typeInfo : externalTypes.values()) {
			String key = typeInfo.getTypeName();
			TypeJSIndexEntry entry = new TypeJSIndexEntry(key, moduleName,
					typeInfo.getNameSourceStart(), 0, typeInfo.getSupertypes());
			reportEntry(entry);
			List<JSVariableDescription> fields = typeInfo.getFields();
			if (fields != null) {
				for (JSVariableDescription fieldInfo : fields) {
					reportField(typeInfo, fieldInfo);
				}
			}
			List<JSFunctionDescription> methods = typeInfo.getMethods();
			if (methods != null) {
				for (JSFunctionDescription methodDescription : methods) {
					reportMethod(typeInfo, methodDescription);
				}
			}
		}
	}

	private void reportMethod(JSTypeDescription type,
			JSFunctionDescription method) {
		// A method bar of type Foo is keyed "Foo/bar"; 262144 is bit 0x40000, the bit
		// reportEnterFunctionScope also sets on methods inside a type.
		String key = type.getTypeName() + "/" + method.getName();
		int additionalModifiers = 262144;
		FunctionJSIndexEntry entry = new FunctionJSIndexEntry(key, moduleName,
				method.getNameSourceStart(), method.getModifiers()
						| additionalModifiers, method.getReturnTypes(), method
						.getParameters(), method.isImplicit());
		reportEntry(entry);
	}

	private void reportField(JSTypeDescription type,
			JSVariableDescription field) {
		List<Object> fieldTypes = new ArrayList<Object>();
		if (field.getTypes() != null) {
			fieldTypes.addAll(field.getTypes());
		}
		String key = type.getTypeName() + "/" + field.getName();
		// 524288 is bit 0x80000, the bit the outline reporting also adds to type fields; the
		// field's own slave types are reported after it.
		int additionalModifiers = 524288;
		VariableJSIndexEntry entry = new VariableJSIndexEntry(key, moduleName,
				field.getStartOffset(), field.getModifiers()
						| additionalModifiers, fieldTypes, field
						.getIsImplicit());
		reportEntry(entry);
		reportVariableSlaveTypes(field);
	}

	private void registerLocalVariable(JSVariableDescription varInfo) {
		registerLocalVariable(varInfo, false);
	}

	/**
	 * Function types of the variable are first recorded on their FunctionNode so postProcess can
	 * link the function scope back to this variable. strict registers through
	 * registerVariableInCurrentScope; otherwise registerVariable is called with false.
	 */
	private void registerLocalVariable(JSVariableDescription varInfo,
			boolean strict) {
		Set<Object> variableTypes = varInfo.getTypes();
		if (variableTypes != null && variableTypes.size() != 0) {
			for (Object type : variableTypes) {
				if (type instanceof FunctionNodeVariableType) {
					FunctionNodeVariableType currentType = (FunctionNodeVariableType) type;
					registerFNVariableType(currentType);
				}
			}
		}
		if (strict) {
			getCurrentScope().registerVariableInCurrentScope(varInfo);
		} else{
			getCurrentScope().registerVariable(varInfo, strict);
		}
	}

	/**
	 * The first type recorded on a node creates the set and appends the node to functionNodes, so
	 * each node appears in that list once.
	 */
	private void registerFNVariableType(FunctionNodeVariableType functionType) {
		FunctionNode functionNode = functionType.getFunctionNode();
		Collection<FunctionNodeVariableType> typesList = functionNode.node;
		if (typesList == null) {
			typesList = new HashSet<FunctionNodeVariableType>(1);
			functionNode.node=(Set)typesList;
			functionNodes.add(functionNode);
		}
		typesList.add(functionType);
	}

	/**
	 * FunctionNodes carrying recorded function types, in the order their first type was recorded.
	 */
	ArrayList<FunctionNode> functionNodes=new ArrayList<FunctionNode>();
	
	/**
	 * Gives each recorded function type the scope built for its node; nodes with no entry in
	 * allScopes are skipped.
	 */
	private void setScopesToFunctionNodeVariableTypes() {
		for (FunctionNode functionNode:functionNodes){
			JSFunctionScope functionScope = (JSFunctionScope) allScopes
			.get(functionNode);
			if (functionScope != null&&(functionNode.node != null)){
			for (FunctionNodeVariableType typeRef : (Collection<FunctionNodeVariableType>)functionNode.node) {
				typeRef.setFunctionScope(functionScope);
			}
		}
		}
	}

	/**
	 * Returns the first FunctionVariableType in the collection, or null when there is none or the
	 * collection is null.
	 */
	private FunctionVariableType containsFunctionVariableType(
			Collection<Object> collection) {
		if (collection == null)
			return null;
		for (Object type : collection) {
			if (!(type instanceof FunctionVariableType))
				continue;
			return (FunctionVariableType) type;
		}
		return null;
	}

	private JSTypeDescription getOrCreateTypeByObjectLiteral(Node node,
			String anonymousTypesBase, ScriptOrFnNode.Position positionNode, boolean registerType) {
		return getOrCreateTypeByObjectLiteral(node, anonymousTypesBase, positionNode, false, registerType);
	}

	/**
	 * Builds a fresh type named anonymousTypesBase with one field per String-named property, each
	 * typed from its value with the property name as base, so a nested literal under key a yields
	 * a type named a. A shape mismatch as in registerObjectLitLocalVariables returns null. A given
	 * positionNode sets the name range and the literal's start as declaration start.
	 */
	private JSTypeDescription getOrCreateTypeByObjectLiteral(Node node,
			String anonymousTypesBase, ScriptOrFnNode.Position positionNode,  boolean slave, boolean registerType) {
		JSTypeDescription typeDescription = createAndReplaceNormalOrSlaveTypeDescription(anonymousTypesBase, slave, registerType);
		Node.PropListItem propHead = node.getPropertyListHead();
		if (propHead == null)
			return null;
		Object value = propHead.objectValue;
		if (!(value instanceof Object[]))
			return null;
		Object[] names = (Object[]) value;
		Node.PropListItem nextPropItem = propHead.next;
		if (nextPropItem == null)
			return null;
		Object nextValue = nextPropItem.objectValue;
		if (!(nextValue instanceof List))
			return null;
		List positions = (List) nextValue;
		if (positions.size() < names.length)
			return null;
		List<Node> children = ASTUtils
				.getNodeChildren(functionMap, node);
		if (names.length != children.size())
			return null;
		for (int i = 0; i < names.length; i++) {
			if (names[i] instanceof String) {
				Object pos = positions.get(i);
				if (!(pos instanceof Integer))
					return null;
				// Same arithmetic as for scope variables: a stored offset of 20 for key "id" gives
				// the range 18 to 19.
				int position = ((Integer) pos).intValue() - 1;
				String name = (String) names[i];
				int start = position - name.length() + 1;
				Node rightPart = children.get(i);
				String comment=StructureUtils.findComment(content, position);
				JSVariableDescription variableDescription=new JSVariableDescription(name, start, position, comment);
				Set<Object> fieldTypes = calculateTypes(rightPart, name);
				if (fieldTypes != null && fieldTypes.size() != 0) {
					variableDescription.addTypes(fieldTypes);
				}
				typeDescription.addField(variableDescription);
			}
		}
		typeDescription.setObjectLiteral(true);
		typeDescription.setSourceNode(node);
		if (positionNode!=null) {
			typeDescription.setDeclarationStart(node.getStart());
			typeDescription.setNameSourceStart(positionNode.start);
			typeDescription.setNameSourceEnd(positionNode.end);
		}
		// With registration the returned object is the registered one, which may be an earlier
		// type of the same name.
		if (registerType) return registerTypeInfo(typeDescription);
		return typeDescription;
	}

	/**
	 * For each String type naming a slave type not yet handled, emits its type entry, its fields
	 * (recursing into their slave types), its methods and its slave supertypes. The name is marked
	 * before the lookup, so a name that is not a slave type is not checked again either.
	 */
	private void reportVariableSlaveTypes(
			JSVariableDescription variableDescription) {
		if (variableDescription.getTypes() == null
				|| variableDescription.getTypes().size() == 0)
			return;
		for (Object typeObject : variableDescription.getTypes()) {
			if (!(typeObject instanceof String))
				continue;
			String typeName = (String) typeObject;
			if (reportedSlaveTypes.contains(typeName))
				continue;
			reportedSlaveTypes.add(typeName);
			JSTypeDescription typeInfo = slaveTypes.get(typeName);
			if (typeInfo == null)
				continue;
			String key = typeInfo.getTypeName();
			TypeJSIndexEntry entry = new TypeJSIndexEntry(key, moduleName,
					typeInfo.getNameSourceStart(), 0, typeInfo.getSupertypes());
			reportEntry(entry);
			List<JSVariableDescription> fields = typeInfo.getFields();
			if (fields != null) {
				for (JSVariableDescription fieldInfo : fields) {
					reportField(typeInfo, fieldInfo);
					reportVariableSlaveTypes(fieldInfo);
				}
			}
			List<JSFunctionDescription> methods = typeInfo.getMethods();
			if (methods != null) {
				for (JSFunctionDescription methodDescription : methods) {
					reportMethod(typeInfo, methodDescription);
				}
			}
			reportSlaveSuperTypes(typeInfo);
		}
	}

	/**
	 * Same emission as reportVariableSlaveTypes for each String supertype, sharing
	 * reportedSlaveTypes so each slave type is sent at most once per run.
	 */
	private void reportSlaveSuperTypes(JSTypeDescription typeDescription) {
		if (typeDescription.getSupertypes() == null
				|| typeDescription.getSupertypes().size() == 0)
			return;
		for (Object typeObject : typeDescription.getSupertypes()) {
			if (!(typeObject instanceof String))
				continue;
			String typeName = (String) typeObject;
			if (reportedSlaveTypes.contains(typeName))
				continue;
			reportedSlaveTypes.add(typeName);
			JSTypeDescription typeInfo = slaveTypes.get(typeName);
			if (typeInfo == null)
				continue;
			String key = typeInfo.getTypeName();
			TypeJSIndexEntry entry = new TypeJSIndexEntry(key, moduleName,
					typeInfo.getNameSourceStart(), 0, typeInfo.getSupertypes());
			reportEntry(entry);
			List<JSVariableDescription> fields = typeInfo.getFields();
			if (fields != null) {
				for (JSVariableDescription fieldInfo : fields) {
					reportField(typeInfo, fieldInfo);
					reportVariableSlaveTypes(fieldInfo);
				}
			}
			List<JSFunctionDescription> methods = typeInfo.getMethods();
			if (methods != null) {
				for (JSFunctionDescription methodDescription : methods) {
					reportMethod(typeInfo, methodDescription);
				}
			}
		}
	}
	
	/**
	 * Matches a three-child node whose first child is type 33 over the name Object and the string
	 * extend, whose second child is type 30 with one type-38 child giving typeName, and whose
	 * third child is type 64.
	 */
	private DeclExtendResult isObjectExtend(Node node){
		DeclExtendResult result = new DeclExtendResult();
		List<Node> children = ASTUtils.getNodeChildren(functionMap, node);
		if (children == null || children.size() != 3)
			return null;
		Node getPropNode = children.get(0);
		Node newNode=children.get(1);
		Node objectLitNode = children.get(2);
		if (getPropNode.getType() != 33)
			return null;
			if (newNode.getType()!=30) return null;
			if (objectLitNode.getType()!=64) return null;
			children = ASTUtils.getNodeChildren(functionMap, getPropNode);
			if (children.size() != 2)
				return null;
			if (children.get(0).getType() != 38)
				return null;
			if (!"Object".equals(children.get(0).getString()))return null;
			if (children.get(1).getType() != 40)
				return null;
			if (!"extend".equals(children.get(1).getString()))return null;
			children = ASTUtils.getNodeChildren(functionMap, newNode);
			if (children.size() != 1)
				return null;
			if (children.get(0).getType() != 38)
				return null;
			result.typeName=children.get(0).getString();
			if (result.typeName==null||result.typeName.length()==0) return null;
			result.objectLiteralNode = objectLitNode;
		return result;
	}

	/**
	 * Matches Class.create with one or two arguments: an optional type-38 supertype, resolved by
	 * setSupertypeByNode, followed by a type-64 last argument.
	 */
	private DeclExtendResult isPrototypeClassDecl(Node node) {
		DeclExtendResult result = new DeclExtendResult();
		List<Node> children = ASTUtils.getNodeChildren(functionMap, node);
		if (children == null || (children.size()!=2&&children.size()!=3))
			return null;
		Node getPropNode = children.get(0);
		Node supertypeNode=(children.size()==3)?children.get(1):null;
		Node objectLitNode = (children.size()==2)?children.get(1):children.get(2);
		if (getPropNode.getType() != 33)
			return null;
		if (supertypeNode!=null&&supertypeNode.getType() != 38)
			return null;
		if (objectLitNode.getType() != 64)
			return null;
		children = ASTUtils.getNodeChildren(functionMap, getPropNode);
		if (children.size() != 2)
			return null;
		if (children.get(0).getType() != 38)
			return null;
		if (!"Class".equals(children.get(0).getString()))
			return null;
		if (children.get(1).getType() != 40)
			return null;
		if (!"create".equals(children.get(1).getString()))
			return null;
		setSupertypeByNode(result, supertypeNode);
		result.objectLiteralNode = objectLitNode;
		return result;
	}

	// Matches dojo.declare("ClassName", SuperType, {...})
	private DeclExtendResult isDojoClassDecl(Node node) {
		if (node.getType() != 37)
			return null;
		DeclExtendResult result = new DeclExtendResult();
		List<Node> children = ASTUtils.getNodeChildren(functionMap, node);
		if (children == null || children.size() != 4)
			return null;
		Node getPropNode = children.get(0);
		Node classNameNode=children.get(1);
		Node supertypeNode=children.get(2);
		Node objectLitNode = children.get(3);
		if (!classNameNode.isStringLiteral())
			return null;
		if (classNameNode.getString()==null||classNameNode.getString().length()==0) return null; 
		result.declaringClassName=classNameNode.getString();
		// With the string argument "Foo" at position 10, nameEnd is 9 and nameStart is 9 - 3 - 1 =
		// 5.
		result.nameEnd = classNameNode.getPosition()-1;
		result.nameStart = result.nameEnd - result.declaringClassName.length()-1;
		if (getPropNode.getType() != 33)
			return null;
		// The supertype may be a type-38 name or a type-41 node; setSupertypeByNode ignores type
		// 41, leaving typeName null.
		if (supertypeNode!=null&&supertypeNode.getType() != 38&&supertypeNode.getType()!=41)
			return null;
		if (objectLitNode.getType() != 64)
			return null;
		children = ASTUtils.getNodeChildren(functionMap, getPropNode);
		if (children.size() != 2)
			return null;
		if (children.get(0).getType() != 38)
			return null;
		if (!"dojo".equals(children.get(0).getString()))
			return null;
		if (children.get(1).getType() != 40)
			return null;
		if (!"declare".equals(children.get(1).getString()))
			return null;
		setSupertypeByNode(result, supertypeNode);
		result.objectLiteralNode = objectLitNode;
		return result;
	}

	// Matches dojo.extend(SuperType, {...})
	private DeclExtendResult isDojoClassExtend(Node node) {
		if (node.getType() != 37)
			return null;
		DeclExtendResult result = new DeclExtendResult();
		List<Node> children = ASTUtils.getNodeChildren(functionMap, node);
		if (children == null || children.size() != 3)
			return null;
		Node getPropNode = children.get(0);
		Node supertypeNode = children.get(1);
		Node objectLitNode = children.get(2);
		if (getPropNode.getType() != 33)
			return null;
		if (supertypeNode!=null&&supertypeNode.getType() != 38&&supertypeNode.getType()!=41)
			return null;
		if (objectLitNode.getType() != 64)
			return null;
		children = ASTUtils.getNodeChildren(functionMap, getPropNode);
		if (children.size() != 2)
			return null;
		if (children.get(0).getType() != 38)
			return null;
		if (!"dojo".equals(children.get(0).getString()))
			return null;
		if (children.get(1).getType() != 40)
			return null;
		if (!"extend".equals(children.get(1).getString()))
			return null;
		setSupertypeByNode(result, supertypeNode);
		result.objectLiteralNode = objectLitNode;
		return result;
	}

	/**
	 * A name that is a visible function-typed variable maps to the type of that name from normal
	 * then slave types, created as a slave type if absent; any other name is used as it stands. A
	 * null or type-41 node leaves typeName null.
	 */
	private void setSupertypeByNode(DeclExtendResult result,
			Node supertypeNode) {
		if (supertypeNode==null||supertypeNode.getType()==41) return;
		String varName = supertypeNode.getString();
		JSVariableDescription variableDescription = getCurrentScope()
				.getVariableDescription(varName);
		if (variableDescription != null) {
			FunctionVariableType functionType = StructureUtils
					.hasFunctionType(variableDescription);
			if (functionType != null) {
				String typeName = variableDescription.getName();
				if (typeName == null || typeName.length() == 0)
					return;
				JSTypeDescription typeDescription = types.get(typeName);
				if (typeDescription == null) {
					typeDescription = slaveTypes.get(typeName);
					if (typeDescription == null) {
						typeDescription = new JSTypeDescription(typeName, true);
						registerTypeInfo(typeDescription);
					}
				}
				result.typeName = typeDescription.getTypeName();
				return;
			} 
		} 
		result.typeName = varName;
	}

	private String getShortModuleName() {
		if (moduleName == null || moduleName.length() == 0)
			return moduleName;
		int backSlashPos = moduleName.lastIndexOf("\\");
		if (backSlashPos != -1 && backSlashPos != moduleName.length() - 1) {
			return moduleName.substring(backSlashPos + 1, moduleName.length());
		}
		int slashPos = moduleName.lastIndexOf("/");
		if (slashPos != -1 && slashPos != moduleName.length() - 1) {
			return moduleName.substring(slashPos + 1, moduleName.length());
		}
		return moduleName;
	}

	/**
	 * A name first seen as GLOBAL_VAR_REF (0) and later as FUNCTION_REF (2) at the same span keeps
	 * type 2, changed on the stored instance.
	 */
	private void addReference(LocalReference reference) {
		LocalReference localReference = references.get(reference);
		if (localReference!=null) {
			localReference.type=(localReference.type>reference.type)?localReference.type:reference.type;
		}
		else {
			references.put(reference, reference);
		}
	}
	
	private void addYahooModule(YahooModuleDeclaration declaration){
		yahooModuleDeclarations.add(declaration);
	}
	
	/**
	 * True only for a type-37 node whose single child is a type-105 FunctionNode with an empty,
	 * non-null name; a null node, any other node or a named function gives false.
	 */
	private boolean isYahooModulePattern(Node node) {
		if (node==null) return false;
		if (node.getType()!=37) return false;
		List<Node> children = ASTUtils.getNodeChildren(functionMap, node);
		if (children == null || children.size() != 1)
			return false;
		Node child=children.get(0);
		if (child.getType()!=105) return false;
		if (!(child instanceof FunctionNode)) return false;
		if (((FunctionNode)child).getFunctionName()==null||((FunctionNode)child).getFunctionName().length()!=0) return false;
		return true;
	}
	
	/**
	 * Lookup order is normal, then slave, then external types; null when no map holds the name.
	 */
	private JSTypeDescription getTypeDescriptionByName(String typeName){
		JSTypeDescription result=types.get(typeName);
		if (result!=null) return result;
		result = slaveTypes.get(typeName);
		if (result!=null) return result;
		result=externalTypes.get(typeName);
		if (result!=null) return result;
		return null;
	}

	private String generateUniqueTypeName() {
		return "!" + getShortModuleName()+UUID.randomUUID().toString();
	}
	
	private OutlineScope getCurrentOutlineScope(){
		return currentOutlineScope;
	}
	
	/**
	 * The first call creates the root outline level; later calls add a child to the current level
	 * and make it current.
	 */
	private void beginOutlineScope() {
		OutlineScope oldScope = getCurrentOutlineScope();
		OutlineScope scope=new OutlineScope(oldScope);
		if (oldScope != null) {
			oldScope.addChild(scope);
		}
		currentOutlineScope = scope;
	}

	/**
	 * Never leaves the root level, so an extra end call at the root leaves the current level
	 * unchanged.
	 */
	private void endCurrentOutlineScope() {
		if (currentOutlineScope.getParent()!=null) {
			currentOutlineScope = currentOutlineScope.getParent();
		}
	}
	
	/**
	 * Walks outward to the first function scope or type-64 scope. For a function scope whose
	 * parent is a type-64 scope the parent is returned, so a function defined directly in an
	 * object literal resolves this to the literal's type.
	 */
	private JSScope getNearestPossibleTypeScope(JSScope scope){
		JSScope typeScope=scope;
		while (typeScope!=null){
			if (typeScope instanceof JSFunctionScope){
				JSScope parentScope=typeScope.getParent();
				if (parentScope.getNode()!=null&&parentScope.getNode().getType()==64){
					return parentScope;
				}
				return typeScope;
			}
			if (typeScope.getNode()!=null&&typeScope.getNode().getType()==64){
				return typeScope;
			}
				typeScope=typeScope.getParent();
		}
		return null;
	}
	
	/**
	 * True when the variable of that name visible from the current scope has a ThisVariableType,
	 * as for self assigned this, so self.x is handled like this.x.
	 */
	private boolean isThisVarReference(String name) {
		JSVariableDescription variable = getCurrentScope().getVariableDescription(
				name);
		if (variable==null) return false;
		Set<Object> types=variable.getTypes();
		if (types==null||types.size()==0) return false;
		for (Object type:types){
			if (type instanceof ThisVariableType)
				return true;
		}
		return false;
	}

}
