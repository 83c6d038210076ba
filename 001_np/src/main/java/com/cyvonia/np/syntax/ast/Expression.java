/*
 * Wraps the parsed root node as the single child of an expression and forwards typing, evaluation,
 * validation, interpretation and formatting to that root. It also keeps the expression's wildcard
 * ranges and the current wildcard row and column, which other code reads and updates through the
 * list and setWildcardPos.
 */
package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.cell.WildcardRange;
import com.cyvonia.np.syntax.format.IDataFormator;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 表达式结点：唯一的子结点为表达式的根结点，其它操作都交给根结点
 */
public class Expression extends ASTNode implements IExpression {

	private static final long serialVersionUID = -3160584921317047318L;

	private IASTNode root;

	/** 全局通配范围 */
	private List<WildcardRange> wildcardRanges = new ArrayList<WildcardRange>();

	/**
	 * -1 means no wildcard in that direction, the convention setWildcardPos uses.
	 */
	private int wildcardRow = -1;

	private int wildcardCol = -1;

	public Expression(Token token, IASTNode root) {
		super(token);
		this.root = root;
	}

	@Override
	public ASTNodeType getNodeType() {
		return ASTNodeType.EXPRESSION;
	}

	@Override
	public int getType(IContext context) throws SyntaxException {
		return root.getType(context);
	}

	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		return root.evaluate(context);
	}

	@Override
	public boolean judge(IContext context) throws SyntaxException {
		return root.judge(context);
	}

	@Override
	public int execute(IContext context) throws SyntaxException {
		return root.execute(context);
	}

	@Override
	public int childrenSize() {
		// There is exactly one child, the root.
		return 1;
	}

	@Override
	public IASTNode getChild(int index) {
		if (index != 0)
			return super.getChild(index);
		return root;
	}

	@Override
	public void setChild(int index, IASTNode node) {
		if (index != 0)
			super.setChild(index, node);
		root = node;
	}

	@Override
	public boolean isStatic(IContext context) {
		return root.isStatic(context);
	}

	@Override
	public IASTNode optimize(IContext context, int level) throws SyntaxException {
		// The result stays an expression: only the root is optimized.
		IASTNode newRoot = root.optimize(context, level);
		// Returns this when optimizing leaves the root unchanged, so callers can detect a no-op by
		// identity; otherwise createNode builds a replacement around the new root.
		return newRoot == root ? this : createNode(new IASTNode[] { newRoot });
	}

	@Override
	public boolean support(Language lang) {
		return root.support(lang);
	}

	@Override
	public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
		root.interpret(context, buffer, lang, info);
	}

	@Override
	public int validate(IContext context) throws SyntaxException {
		return root.validate(context);
	}

	@Override
	public IDataFormator getDataFormator(IContext context) throws SyntaxException {
		return root.getDataFormator(context);
	}

	@Override
	public int getNumScale() {
		return root.getNumScale();
	}

	@Override
	public Object clone() {
		Expression ret = (Expression) super.clone();
		// Ranges are cloned one by one so the copy can change its ranges without affecting the
		// original.
		ret.wildcardRanges = new ArrayList<WildcardRange>(wildcardRanges.size());
		for (WildcardRange range : wildcardRanges)
			ret.wildcardRanges.add(range.clone());
		return ret;
	}

	@Override
	public void toString(StringBuilder buffer) {
		root.toString(buffer);
	}

	@Override
	public List<WildcardRange> getWildcardRanges() {
		// The live list is returned, so changes made by callers stay in this expression.
		return wildcardRanges;
	}

	@Override
	public void setWildcardPos(int row, int col) {
		this.wildcardRow = row;
		this.wildcardCol = col;
	}

	public int getWildcardRow() {
		return wildcardRow;
	}

	public int getWildcardCol() {
		return wildcardCol;
	}
}
