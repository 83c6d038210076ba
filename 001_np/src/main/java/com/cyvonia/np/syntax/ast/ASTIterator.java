/*
 * Walks an AST depth-first in pre-order with an explicit stack, either from a root node or from an
 * expression's children only.
 */
package com.cyvonia.np.syntax.ast;

import java.util.Iterator;
import java.util.Stack;

public class ASTIterator implements Iterator<IASTNode> {
	private Stack<IASTNode> nodes = new Stack<IASTNode>();

	public ASTIterator(IASTNode root) {
		nodes.push(root);
	}

	/**
	 * The expression itself is never returned; iteration starts at its first child.
	 */
	public ASTIterator(IExpression expression) {
		pushChildren(expression);

	}

	private void pushChildren(IASTNode node) {
		// Children are pushed last to first, so child 0 is popped first and sibling order is kept.
		for (int i = node.childrenSize() - 1; i >= 0; i--) {
			nodes.push(node.getChild(i));
		}
	}

	@Override
	public boolean hasNext() {
		return !nodes.isEmpty();
	}

	@Override
	public IASTNode next() {
		IASTNode n = nodes.pop();
		if (needChildren(n))
			pushChildren(n);
		return n;
	}

	/**
	 * Subclasses can return false to skip a node's subtree; the node itself is still returned.
	 */
	protected boolean needChildren(IASTNode node) {
		return true;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
