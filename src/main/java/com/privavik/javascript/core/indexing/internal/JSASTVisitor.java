/*
 * Walks a parse tree of Node objects depth-first, calling an overridable start hook before a
 * node's children and an end hook after them, with the hook picked by the node's integer type
 * code. internalVisit keeps each node on the path from the root on nodeStack, pushing on entry and
 * popping after the end hook, so subclasses can read the ancestors through getCurrentStack. When a
 * node lies beyond the configured position, finalPositionReached runs and end hooks are called for
 * every node still on the stack, innermost first. A VisitTerminationException then unwinds the
 * recursion back to visit. visit must be the entry point, since it stores the FunctionMap that
 * child lookup needs and catches that exception.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.org.mozilla.javascript.Node;

import java.util.List;
import java.util.Stack;

public class JSASTVisitor {

	/**
	 * Source offset cutoff: a node whose getStart exceeds it, or whose getPosition exceeds it once
	 * its children are done, stops the walk. It is fixed per instance, so a different offset needs
	 * a new visitor.
	 */
	private final int position;
	/**
	 * Path from the root to the node being visited. Each push in internalVisit is matched by a
	 * pop, either at the end of that node's visit or in endVisitStack, so the stack is empty
	 * whenever visit returns.
	 */
	private final Stack<Node> nodeStack = new Stack<Node>();
	/**
	 * Set by each call to visit and handed to ASTUtils.getNodeChildren; null until the first
	 * visit.
	 */
	private FunctionMap functionMap;

	/**
	 * With Integer.MAX_VALUE as the cutoff no int offset can exceed it, so the whole tree is
	 * walked and finalPositionReached runs once, after the root's end hook.
	 */
	public JSASTVisitor() {
		this(Integer.MAX_VALUE);
	}

	/**
	 * position is compared with strict greater-than, so a node starting exactly at it is still
	 * visited normally; with 10, a node starting at 10 proceeds and one starting at 11 ends the
	 * walk.
	 */
	public JSASTVisitor(int position) {
		this.position = position;
	}

	// Dispatches on the node's token type code
	private void endVisitAbstractNode(Node node) {
		// Every case returns, so the call after the switch runs only for codes with no case. Some
		// codes share a handler: 21 and 93 both reach endVisitAdd, 24 and 96 reach endVisitDiv,
		// and 17 and 103 reach endVisitGE, so an override of one of these sees nodes of either
		// code.
		switch (node.getType()) {
		case 2:
			endVisitEnterWith(node);
			return;
		case 3:
			endVisitLeaveWith(node);
			return;
		case 4:
			endVisitReturn(node);
			return;
		case 5:
			endVisitGotoNode(node);
			return;
		case 6:
			endVisitIfEqNode(node);
			return;
		case 7:
			endVisitIFNE(node);
			return;
		case 8:
			endVisitSetNameNode(node);
			return;
		case 9:
			endVisitBitOrNode(node);
			return;
		case 10:
			endVisitBitXorNode(node);
			return;
		case 11:
			endVisitBitAndNode(node);
			return;
		case 12:
			endVisitEqNode(node);
			return;
		case 13:
			endVisitNE(node);
			return;
		case 14:
			endVisitLT(node);
			return;
		case 17:
			endVisitGE(node);
			return;
		case 18:
			endVisitLSH(node);
			return;
		case 19:
			endVisitRSH(node);
			return;
		case 21:
			endVisitAdd(node);
			return;
		case 23:
			endVisitMul(node);
			return;
		case 24:
			endVisitDiv(node);
			return;
		case 26:
			endVisitNotNode(node);
			return;
		case 27:
			endVisitBitNot(node);
			return;
		case 30:
			endVisitNewNode(node);
			return;
		case 31:
			endVisitDelProp(node);
			return;
		case 32:
			endVisitTypeOf(node);
			return;
		case 33:
			endVisitGetPropNode(node);
			return;
		case 34:
			endVisitSetPropNode(node);
			return;
		case 35:
			endVisitGetElemNode(node);
			return;
		case 36:
			endVisitSetElemNode(node);
			return;
		case 37:
			endVisitCall(node);
			return;
		case 38:
			endVisitNameNode(node);
			return;
		case 39:
			endVisitNumberNode(node);
			return;
		case 40:
			endVisitStringNode(node);
			return;
		case 41:
			endVisitNullNode(node);
			return;
		case 42:
			endVisitThis(node);
			return;
		case 43:
			endVisitFalse(node);
			return;
		case 44:
			endVisitTrue(node);
			return;
		case 47:
			endVisitRegExp(node);
			return;
		case 48:
			endVisitBindNameNode(node);
			return;
		case 53:
			endVisitLocalLoad(node);
			return;
		case 55:
			endVisitSetVarNode(node);
			return;
		case 56:
			endVisitCatchScopeNode(node);
			return;
		case 57:
			endVisitEnumInitKeys(node);
			return;
		case 58:
			endVisitEnumInitValues(node);
			return;
		case 59:
			endVisitEnumNext(node);
			return;
		case 62:
			endVisitReturnResult(node);
			return;
		case 63:
			endVisitArrayLitNode(node);
			return;
		case 64:
			endVisitObjectLitNode(node);
			return;
		case 65:
			endVisitGetRef(node);
			return;
		case 66:
			endVisitSetRefNode(node);
			return;
		case 67:
			endVisitDelRef(node);
			return;
		case 70:
			endVisitDefaultNameSpace(node);
			return;
		case 77:
			endVisitTryNode(node);
			return;
		case 85:
			endVisitComma(node);
			return;
		case 86:
			endVisitAssign(node);
			return;
		case 87:
			endVisitBitOr(node);
			return;
		case 88:
			endVisitBitXor(node);
			return;
		case 89:
			endVisitBitAnd(node);
			return;
		case 90:
			endVisitAssign_LSH(node);
			return;
		case 91:
			endVisitAssign_RSH(node);
			return;
		case 92:
			endVisitAssign_URSH(node);
			return;
		case 93:
			endVisitAdd(node);
			return;
		case 94:
			endVisitAssign_SUB(node);
			return;
		case 96:
			endVisitDiv(node);
			return;
		case 98:
			endVisitHookNode(node);
			return;
		case 99:
			endVisitColon(node);
			return;
		case 100:
			endVisitOr(node);
			return;
		case 101:
			endVisitAnd(node);
			return;
		case 102:
			endVisitINC(node);
			return;
		case 103:
			endVisitGE(node);
			return;
		case 105:
			endVisitFunction(node);
			return;
		case 109:
			endVisitElse(node);
			return;
		case 110:
			endVisitSwitch(node);
			return;
		case 111:
			endVisitCase(node);
			return;
		case 112:
			endVisitDefault(node);
			return;
		case 113:
			endVisitWhileNode(node);
			return;
		case 114:
			endVisitDoNode(node);
			return;
		case 115:
			endVisitForNode(node);
			return;
		case 116:
			endVisitBreak(node);
			return;
		case 117:
			endVisitContinue(node);
			return;
		case 118:
			endVisitVarDeclaration(node);
			return;
		case 119:
			endVisitWith(node);
			return;
		case 122:
			endVisitVoid(node);
			return;
		case 124:
			endVisitEmptyNode(node);
			return;
		case 125:
			endVisitBlock(node);
			return;
		case 126:
			endVisitLabelNode(node);
			return;
		case 127:
			endVisitTargetNode(node);
			return;
		case 128:
			endVisitLoop(node);
			return;
		case 129:
			endVisitVoidExprNode(node);
			return;
		case 130:
			endVisitExprResultNode(node);
			return;
		case 132:
			endVisitScriptNode(node);
			return;
		case 133:
			endVisitTypeOfName(node);
			return;
		case 136:
			endVisitSetElemOpNode(node);
			return;
		case 137:
			endVisitLocalBlock(node);
			return;
		case 138:
			endVisitSetRefOpNode(node);
			return;
		case 140:
			endVisitColonColon(node);
			return;
		}

		// Reached only when no case matched, so any node type without a case is passed to the
		// script node end hook.
		endVisitScriptNode(node);

	}

	/**
	 * End hooks do nothing by default; subclasses override the ones they need. They run after the
	 * node's children, or with no children visited when the start hook returned false, and also
	 * while endVisitStack unwinds after the cutoff.
	 */
	public void endVisitAdd(Node node) {

	}

	public void endVisitAnd(Node node) {

	}

	public void endVisitArrayLitNode(Node node) {
	}

	public void endVisitAssign(Node node) {

	}

	public void endVisitAssign_LSH(Node node) {

	}

	public void endVisitAssign_RSH(Node node) {

	}

	public void endVisitAssign_SUB(Node node) {

	}

	public void endVisitAssign_URSH(Node node) {

	}

	public void endVisitBindNameNode(Node node) {
	}

	public void endVisitBitAnd(Node node) {
	}

	public void endVisitBitAndNode(Node node) {
	}

	public void endVisitBitNot(Node node) {
	}

	public void endVisitBitOr(Node node) {
	}

	public void endVisitBitOrNode(Node node) {
	}

	public void endVisitBitXor(Node node) {
	}

	public void endVisitBitXorNode(Node node) {
	}

	public void endVisitBlock(Node node) {

	}

	public void endVisitBreak(Node node) {

	}

	public void endVisitCall(Node node) {
	}

	public void endVisitCase(Node node) {

	}

	public void endVisitCatchScopeNode(Node node) {

	}

	public void endVisitColon(Node node) {

	}
	public void endVisitColonColon(Node node){
		
	}

	public void endVisitComma(Node node) {

	}

	public void endVisitContinue(Node node) {

	}

	public void endVisitDefault(Node node) {

	}

	public void endVisitDefaultNameSpace(Node node) {

	}

	public void endVisitDelProp(Node node) {
	}

	public void endVisitDelRef(Node node) {

	}

	public void endVisitDiv(Node node) {

	}

	public void endVisitDoNode(Node node) {

	}

	public void endVisitElse(Node node) {

	}

	public void endVisitEmptyNode(Node node) {
	}

	public void endVisitEnterWith(Node node) {
	}

	public void endVisitEnumInitKeys(Node node) {

	}

	public void endVisitEnumInitValues(Node node) {

	}

	public void endVisitEnumNext(Node node) {

	}

	public void endVisitEqNode(Node node) {

	}

	public void endVisitExprResultNode(Node node) {

	}

	public void endVisitFalse(Node node) {
	}

	public void endVisitForNode(Node node) {

	}

	public void endVisitFunction(Node node) {

	}

	public void endVisitGE(Node node) {

	}

	public void endVisitGetElemNode(Node node) {
	}

	public void endVisitGetPropNode(Node node) {
	}

	public void endVisitGetRef(Node node) {

	}

	public void endVisitGotoNode(Node node) {

	}

	public void endVisitHookNode(Node node) {

	}

	public void endVisitIfEqNode(Node node) {

	}

	public void endVisitIFNE(Node node) {

	}

	public void endVisitINC(Node node) {

	}

	public void endVisitLocalBlock(Node node) {
		
	}
	
	public void endVisitLabelNode(Node node) {

	}

	public void endVisitLeaveWith(Node node) {
	}

	public void endVisitLocalLoad(Node node) {

	}

	public void endVisitLoop(Node node) {
		
	}

	public void endVisitLSH(Node node) {

	}

	public void endVisitLT(Node node) {

	}

	public void endVisitMul(Node node) {

	}

	public void endVisitNameNode(Node node) {

	}

	public void endVisitNE(Node node) {

	}

	public void endVisitNewNode(Node node) {
	}

	public void endVisitNotNode(Node node) {
	}

	public void endVisitNullNode(Node node) {
	}

	public void endVisitNumberNode(Node node) {
	}

	public void endVisitObjectLitNode(Node node) {
	}

	public void endVisitOr(Node node) {

	}

	public void endVisitRegExp(Node node) {

	}

	public void endVisitReturn(Node node) {

	}

	public void endVisitVoid(Node node) {

	}

	public void endVisitReturnResult(Node node) {

	}

	public void endVisitRSH(Node node) {

	}

	/**
	 * Besides its own type code, this also receives every node whose type has no case in
	 * endVisitAbstractNode.
	 */
	public void endVisitScriptNode(Node node) {

	}

	public void endVisitSetElemNode(Node node) {
	}

	public void endVisitSetElemOpNode(Node node) {
		
	}
	
	public void endVisitSetNameNode(Node node) {
		
	}

	public void endVisitSetPropNode(Node node) {
	}

	public void endVisitSetRefNode(Node node) {

	}

	public void endVisitSetRefOpNode(Node node) {
		
	}
	
	public void endVisitSetVarNode(Node node) {

	}

	public void endVisitStringNode(Node node) {
	}

	public void endVisitSwitch(Node node) {

	}

	public void endVisitTargetNode(Node node) {

	}

	public void endVisitThis(Node node) {
	}

	public void endVisitTrue(Node node) {
	}

	public void endVisitTryNode(Node node) {

	}

	public void endVisitTypeOf(Node node) {
	}

	public void endVisitTypeOfName(Node node) {

	}

	public void endVisitVarDeclaration(Node node) {

	}

	public void endVisitvoid(Node node) {

	}

	public void endVisitVoidExprNode(Node node) {

	}

	public void endVisitWhileNode(Node node) {
	}

	public void endVisitWith(Node node) {
	}

	/**
	 * A visit calls this at most once: either just before the stack is unwound when the cutoff is
	 * crossed, or after a walk that finishes within range. Empty by default.
	 */
	protected void finalPositionReached() {

	}

	/**
	 * Unwinds the whole path in LIFO order so each open node, innermost first, still gets its end
	 * hook, then always throws to abandon the rest of the recursion. The node that crossed the
	 * cutoff was already pushed, so it gets an end hook even when its start hook never ran because
	 * the getStart check fired.
	 */
	private void endVisitStack() throws VisitTerminationException {
		while (this.nodeStack.size() != 0) {
			Node currentNode = this.nodeStack.pop();
			endVisitAbstractNode(currentNode);
		}
		// Thrown after the loop so every recursion frame above skips its remaining children and
		// its own end hook, which have just been handled; visit catches it.
		throw new VisitTerminationException();
	}

	/**
	 * Returns the live stack itself, not a copy, with the node whose hook is running on top.
	 * Pushing or popping from a subclass would break the pairing of pushes and pops in
	 * internalVisit.
	 */
	protected Stack<Node> getCurrentStack() {
		return this.nodeStack;
	}

	/**
	 * Recursion depth equals the depth of the tree below the node passed to visit.
	 */
	private void internalVisit(Node node) throws VisitTerminationException {
		// Pushed before the cutoff check so that endVisitStack includes this node when it unwinds.
		nodeStack.push(node);
		// Checked before the start hook. With position 10 and root children starting at 5 and 12,
		// the child at 5 is fully visited; the child at 12 is pushed, fails this test, and
		// endVisitStack calls end hooks for it and then the root before throwing.
		if (node.getStart() > position) {
			finalPositionReached();
			endVisitStack();
		}
		// A false result skips the whole subtree, but the end hook below still runs for this node.
		boolean visitChildren = startVisitAbstractNode(node);
		if (visitChildren) {
			// Child order comes from ASTUtils using the stored functionMap; each child's subtree
			// is finished before the next child starts.
			List<Node> children = ASTUtils.getNodeChildren(functionMap, node);

			for (Node child : children) {
				internalVisit(child);
			}
		}
		// This second check uses getPosition rather than getStart and runs after the children, so
		// a node that started within range can still stop the walk here. endVisitStack then gives
		// this node its end hook, so the call below is not reached for it.
		if (node.getPosition() > position) {
			finalPositionReached();
			endVisitStack();
		}
		// The end hook runs while the node is still on the stack, so getCurrentStack().peek()
		// returns this node; the pop afterwards makes the parent the top again.
		endVisitAbstractNode(node);
		nodeStack.pop();

	}

	// Dispatches on the node's token type code
	private boolean startVisitAbstractNode(Node node) {
		// Each case returns the hook's answer directly. Codes without a case fall through to
		// startVisitScriptNode, and the same codes share hooks as in endVisitAbstractNode.
		switch (node.getType()) {
		case 2:
			return startVisitEnterWith(node);
		case 3:
			return startVisitLeaveWith(node);
		case 4:
			return startVisitReturn(node);
		case 5:
			return startVisitGotoNode(node);
		case 6:
			return startVisitIfEqNode(node);
		case 7:
			return startVisitIFNE(node);
		case 8:
			return startVisitSetNameNode(node);
		case 9:
			return startVisitBitOrNode(node);
		case 10:
			return startVisitBitXorNode(node);
		case 11:
			return startVisitBitAndNode(node);
		case 12:
			return startVisitEqNode(node);
		case 13:
			return startVisitNE(node);
		case 14:
			return startVisitLT(node);
		case 17:
			return startVisitGE(node);
		case 18:
			return startVisitLSH(node);
		case 19:
			return startVisitRSH(node);
		case 21:
			return startVisitAdd(node);
		case 23:
			return startVisitMul(node);
		case 24:
			return startVisitDiv(node);
		case 26:
			return startVisitNotNode(node);
		case 27:
			return startVisitBitNot(node);
		case 30:
			return startVisitNewNode(node);
		case 31:
			return startVisitDelProp(node);
		case 32:
			return startVisitTypeOf(node);
		case 33:
			return startVisitGetPropNode(node);
		case 34:
			return startVisitSetPropNode(node);
		case 35:
			return startVisitGetElemNode(node);
		case 36:
			return startVisitSetElemNode(node);
		case 37:
			return startVisitCall(node);
		case 38:
			return startVisitNameNode(node);
		case 39:
			return startVisitNumberNode(node);
		case 40:
			return startVisitStringNode(node);
		case 41:
			return startVisitNullNode(node);
		case 42:
			return startVisitThis(node);
		case 43:
			return startVisitFalse(node);
		case 44:
			return startVisitTrue(node);
		case 47:
			return startVisitRegExp(node);
		case 48:
			return startVisitBindNameNode(node);
		case 53:
			return startVisitLocalLoad(node);
		case 55:
			return startVisitSetVarNode(node);
		case 56:
			return startVisitCatchScopeNode(node);
		case 57:
			return startVisitEnumInitKeys(node);
		case 58:
			return startVisitEnumInitValues(node);
		case 59:
			return startVisitEnumNext(node);
		case 62:
			return startVisitReturnResult(node);
		case 63:
			return startVisitArrayLitNode(node);
		case 64:
			return startVisitObjectLitNode(node);
		case 65:
			return startVisitGetRef(node);
		case 66:
			return startVisitSetRefNode(node);
		case 67:
			return startVisitDelRef(node);
		case 70:
			return startVisitDefaultNameSpace(node);
		case 77:
			return startVisitTryNode(node);
		case 85:
			return startVisitComma(node);
		case 86:
			return startVisitAssign(node);
		case 87:
			return startVisitBitOr(node);
		case 88:
			return startVisitBitXor(node);
		case 89:
			return startVisitBitAnd(node);
		case 90:
			return startVisitAssign_LSH(node);
		case 91:
			return startVisitAssign_RSH(node);
		case 92:
			return startVisitAssign_URSH(node);
		case 93:
			return startVisitAdd(node);
		case 94:
			return startVisitAssign_SUB(node);
		case 96:
			return startVisitDiv(node);
		case 98:
			return startVisitHookNode(node);
		case 99:
			return startVisitColon(node);
		case 100:
			return startVisitOr(node);
		case 101:
			return startVisitAnd(node);
		case 102:
			return startVisitINC(node);
		case 103:
			return startVisitGE(node);
		case 105:
			return startVisitFunction(node);
		case 109:
			return startVisitElse(node);
		case 110:
			return startVisitSwitch(node);
		case 111:
			return startVisitCase(node);
		case 112:
			return startVisitDefault(node);
		case 113:
			return startVisitWhileNode(node);
		case 114:
			return startVisitDoNode(node);
		case 115:
			return startVisitForNode(node);
		case 116:
			return startVisitBreak(node);
		case 117:
			return startVisitContinue(node);
		case 118:
			return startVisitVarDeclaration(node);
		case 119:
			return startVisitWith(node);
		case 122:
			return startVisitVoid(node);
		case 124:
			return startVisitEmptyNode(node);
		case 125:
			return startVisitBlock(node);
		case 126:
			return startVisitLabelNode(node);
		case 127:
			return startVisitTargetNode(node);
		case 128:
			return startVisitLoop(node);
		case 129:
			return startVisitVoidExprNode(node);
		case 130:
			return startVisitExprResultNode(node);
		case 132:
			return startVisitScriptNode(node);
		case 133:
			return startVisitTypeOfName(node);
		case 136:
			return startVisitSetElemOpNode(node);
		case 137:
			return startVisitLocalBlock(node);
		case 138:
			return startVisitSetRefOpNode(node);
		case 140:
			return startVisitColonColon(node);
		}

		// Reached only for type codes with no case above.
		return startVisitScriptNode(node);
	}

	/**
	 * Start hooks return true by default, so every subtree is descended. Override one to return
	 * false to skip that node's children while keeping its end hook.
	 */
	public boolean startVisitAdd(Node node) {
		return true;
	}

	public boolean startVisitAnd(Node node) {
		return true;
	}

	public boolean startVisitArrayLitNode(Node node) {
		return true;
	}

	public boolean startVisitAssign(Node node) {
		return true;
	}

	public boolean startVisitAssign_LSH(Node node) {
		return true;
	}

	public boolean startVisitAssign_RSH(Node node) {
		return true;
	}

	public boolean startVisitAssign_SUB(Node node) {
		return true;
	}

	public boolean startVisitAssign_URSH(Node node) {
		return true;
	}

	public boolean startVisitBindNameNode(Node node) {

		return true;
	}

	public boolean startVisitBitAnd(Node node) {

		return true;
	}

	public boolean startVisitBitAndNode(Node node) {

		return true;
	}

	public boolean startVisitBitNot(Node node) {

		return true;
	}

	public boolean startVisitBitOr(Node node) {

		return true;
	}

	public boolean startVisitBitOrNode(Node node) {

		return true;
	}

	public boolean startVisitBitXor(Node node) {

		return true;
	}

	public boolean startVisitBitXorNode(Node node) {

		return true;
	}

	public boolean startVisitBlock(Node node) {

		return true;
	}

	public boolean startVisitBreak(Node node) {

		return true;
	}

	public boolean startVisitCall(Node node) {
		return true;
	}

	public boolean startVisitCase(Node node) {
		return true;
	}

	public boolean startVisitCatchScopeNode(Node node) {
		return true;
	}

	public boolean startVisitColon(Node node) {
		return true;
	}
	
	public boolean startVisitColonColon(Node node) {
		return true;
	}

	public boolean startVisitComma(Node node) {
		return true;
	}

	public boolean startVisitContinue(Node node) {
		return true;
	}

	public boolean startVisitDefault(Node node) {
		return true;
	}

	public boolean startVisitDefaultNameSpace(Node node) {
		return true;
	}

	public boolean startVisitDelProp(Node node) {
		return true;
	}

	public boolean startVisitDelRef(Node node) {
		return true;
	}

	public boolean startVisitDiv(Node node) {
		return true;
	}

	public boolean startVisitDoNode(Node node) {
		return true;
	}

	public boolean startVisitElse(Node node) {
		return true;
	}

	public boolean startVisitEmptyNode(Node node) {
		return true;
	}

	public boolean startVisitEnterWith(Node node) {
		return true;
	}

	public boolean startVisitEnumInitKeys(Node node) {
		return true;
	}

	public boolean startVisitEnumInitValues(Node node) {
		return true;
	}

	public boolean startVisitEnumNext(Node node) {
		return true;
	}

	public boolean startVisitEqNode(Node node) {
		return true;
	}

	public boolean startVisitExprResultNode(Node node) {
		return true;
	}

	public boolean startVisitFalse(Node node) {
		return true;
	}

	public boolean startVisitForNode(Node node) {
		return true;
	}

	public boolean startVisitFunction(Node node) {
		return true;
	}

	public boolean startVisitGE(Node node) {
		return true;
	}

	public boolean startVisitGetElemNode(Node node) {
		return true;
	}

	public boolean startVisitGetPropNode(Node node) {
		return true;
	}

	public boolean startVisitGetRef(Node node) {
		return true;
	}

	public boolean startVisitGotoNode(Node node) {
		return true;
	}

	public boolean startVisitHookNode(Node node) {
		return true;
	}

	public boolean startVisitIfEqNode(Node node) {
		return true;
	}

	public boolean startVisitIFNE(Node node) {
		return true;
	}

	public boolean startVisitINC(Node node) {
		return true;
	}

	public boolean startVisitLocalBlock(Node node) {
		return true;
	}
	
	public boolean startVisitLabelNode(Node node) {
		return true;
	}

	public boolean startVisitLeaveWith(Node node) {
		return true;
	}

	public boolean startVisitLocalLoad(Node node) {
		return true;
	}

	public boolean startVisitLoop(Node node) {
		return true;
	}

	public boolean startVisitLSH(Node node) {
		return true;
	}

	public boolean startVisitLT(Node node) {
		return true;
	}

	public boolean startVisitMul(Node node) {
		return true;
	}

	public boolean startVisitNameNode(Node node) {
		return true;
	}

	public boolean startVisitNE(Node node) {
		return true;
	}

	public boolean startVisitNewNode(Node node) {
		return true;
	}

	public boolean startVisitNotNode(Node node) {
		return true;
	}

	public boolean startVisitNullNode(Node node) {
		return true;
	}

	public boolean startVisitNumberNode(Node node) {
		return true;
	}

	public boolean startVisitObjectLitNode(Node node) {
		return true;
	}

	public boolean startVisitOr(Node node) {
		return true;
	}

	public boolean startVisitRegExp(Node node) {
		return true;
	}

	public boolean startVisitReturn(Node node) {
		return true;
	}

	public boolean startVisitReturnResult(Node node) {
		return true;
	}

	public boolean startVisitRSH(Node node) {
		return true;
	}

	/**
	 * Also receives every node type with no case in startVisitAbstractNode.
	 */
	public boolean startVisitScriptNode(Node node) {
		return true;
	}

	public boolean startVisitSetElemNode(Node node) {
		return true;
	}

	public boolean startVisitSetElemOpNode(Node node) {
		return true;
	}

	public boolean startVisitSetNameNode(Node node) {
		return true;
	}

	public boolean startVisitSetPropNode(Node node) {
		return true;
	}

	public boolean startVisitSetRefNode(Node node) {
		return true;
	}

	public boolean startVisitSetRefOpNode(Node node) {
		return true;
	}
	public boolean startVisitSetVarNode(Node node) {
		return true;
	}

	public boolean startVisitStringNode(Node node) {
		return true;
	}

	public boolean startVisitSwitch(Node node) {
		return true;
	}

	public boolean startVisitTargetNode(Node node) {
		return true;
	}

	public boolean startVisitThis(Node node) {
		return true;
	}

	public boolean startVisitTrue(Node node) {
		return true;
	}

	public boolean startVisitTryNode(Node node) {
		return true;
	}

	public boolean startVisitTypeOf(Node node) {
		return true;
	}

	public boolean startVisitTypeOfName(Node node) {
		return true;
	}

	public boolean startVisitVarDeclaration(Node node) {
		return true;
	}

	public boolean startVisitVoid(Node node) {
		return true;
	}

	public boolean startVisitVoidExprNode(Node node) {
		return true;
	}

	public boolean startVisitWhileNode(Node node) {
		return true;
	}

	public boolean startVisitWith(Node node) {
		return true;
	}

	/**
	 * Entry point; node is the root of the subtree to walk. The cutoff and stack checks all happen
	 * inside internalVisit.
	 */
	public void visit(FunctionMap functionMap, Node node) {
		// Stored before the walk because every child lookup in internalVisit reads this field.
		this.functionMap = functionMap;
		try {
			// A termination thrown at any depth of the recursion is caught just below.
			internalVisit(node);
		} catch (VisitTerminationException e) {
			// Ignore we already call final position reached for termination
			return;
		}
		// Only reached when the whole tree stayed within position; the termination path has
		// already called this hook and returned above.
		finalPositionReached();
	}

}
