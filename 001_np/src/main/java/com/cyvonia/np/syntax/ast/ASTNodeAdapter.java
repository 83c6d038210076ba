/*
 * Wraps another IASTNode and forwards every IASTNode call to it, so subclasses can change selected
 * behaviour while the wrapped node still does the work. The wrapped node is held in one field,
 * copied deeply by clone.
 */
package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.format.IDataFormator;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.Iterator;

public abstract class ASTNodeAdapter implements Cloneable, IASTNode {
	private IASTNode node;

	public ASTNodeAdapter(IASTNode node) {
		this.node = node;
	}
	
	/** 获得它所包装的原始结点 */
	public IASTNode getRawNode() {
		return node;
	}

	@Override
	public Iterator<IASTNode> iterator() {
		// Iteration runs over the wrapped node's tree, so the adapter itself is never among the
		// returned nodes.
		return node.iterator();
	}

	@Override
	public IDataFormator getDataFormator(IContext context) throws SyntaxException {
		return node.getDataFormator(context);
	}

	/** 获得节点返回结果的类型 */
	@Override
	public int getType(IContext context) throws SyntaxException {
		return node.getType(context);
	}

	@Override
	public ASTNodeType getNodeType() {
		return node.getNodeType();
	}

	/** 获得节点的返回结果 */
	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		return node.evaluate(context);
	}

	@Override
	public boolean judge(IContext context) throws SyntaxException {
		return node.judge(context);
	}

	/** 执行本节点 */
	@Override
	public int execute(IContext context) throws SyntaxException {
		return node.execute(context);
	}

	@Override
	public int childrenSize() {
		return node.childrenSize();
	}

	@Override
	public IASTNode getChild(int index) {
		return node.getChild(index);
	}

	@Override
	public void setChild(int index, IASTNode node) {
		// The parameter hides the field, so this.node names the wrapped node that receives the
		// child.
		this.node.setChild(index, node);
	}

	@Override
	public void addChild(IASTNode node) {
		this.node.addChild(node);
	}

	@Override
	public Token getToken() {
		return node.getToken();
	}

	@Override
	public boolean isStatic(IContext context) {
		return node.isStatic(context);
	}

	@Override
	public IASTNode optimize(IContext context, int level) throws SyntaxException {
		IASTNode newNode = node.optimize(context, level);
		// If optimizing leaves the wrapped node unchanged, the adapter is returned to keep the
		// wrapper; otherwise the new node comes back unwrapped.
		return newNode == node ? this : newNode;
	}

	@Override
	public boolean support(Language lang) {
		return node.support(lang);
	}

	@Override
	public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
		node.interpret(context, buffer, lang, info);
	}

	@Override
	public String interpret(IContext context, Language lang, Object info) throws InterpretException {
		StringBuilder buffer = new StringBuilder();
		// Goes through this object's buffer variant, so a subclass override of that method also
		// shapes the string result.
		interpret(context, buffer, lang, info);
		return buffer.toString();
	}

	@Override
	public int validate(IContext context) throws SyntaxException {
		return node.validate(context);
	}

	@Override
	public Object clone() {
	    ASTNodeAdapter newNode;
		try {
			newNode =  (ASTNodeAdapter) super.clone();
		} catch (CloneNotSupportedException e) {
			 throw new InternalError(e.getMessage());
		}
		// The wrapped node is cloned as well, so original and copy do not share a subtree.
		newNode.node = (IASTNode) node.clone();
		return newNode;
	}

	@Override
	public IASTNode offset(int deltaCol, int deltaRow) throws SyntaxException {
		// The offset result is the wrapped node's own copy, returned without this adapter around
		// it.
		return node.offset(deltaCol, deltaRow);
	}

	@Override
	public int adjust(IASTAdjustor adjustor) throws AdjustException {
		return node.adjust(adjustor);
	}

	@Override
	public void toString(StringBuilder buffer) {
		node.toString(buffer);
	}
}
