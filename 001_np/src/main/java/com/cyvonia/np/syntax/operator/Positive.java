package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 取正运算。
 */
public final class Positive extends UnaryOperator implements IASTNode, IOperator {

	private static final long serialVersionUID = -430258674721198413L;

	/**
	 * 构造取正对象。
	 * 
	 * @param token
	 *            运算符。
	 * @param operand
	 *            运算数。
	 */
	public Positive(Token token, IASTNode operand) {
		super(token, operand);
	}

	/**
	 * 构造取正对象。
	 * 
	 * @param token
	 *            运算符
	 */
	public Positive(Token token) {
		super(token);
	}

	/**
	 * 构造取正对象。
	 */
	public Positive() {
		super(null);
	}

	/**
	 * 返回操作符的标识。
	 * 
	 * @return 返回操作符的字符串表现。
	 */
	@Override
	public String sign() {
		return "+";
	}

	/**
	 * 返回操作符的级别。
	 * 
	 * @return 返回操作符的级别。
	 */
	@Override
	public int level() {
		// UnaryOperator.interpret puts brackets around any operator operand of level 3 or higher,
		// so one positive inside another prints as "+ (+ x)".
		return 3;
	}

	/**
	 * 取正运算是否有前导运算数。
	 * 
	 * @return 有前导运算数返回<code>true</code>，否则返回<code>false</code>。
	 */
	@Override
	public boolean hasPrevOperand() {
		return false;
	}

	/**
	 * 取正运算是否有后续运算数。
	 * 
	 * @return 有后续运算数返回<code>true</code>，否则返回<code>false</code>。
	 */
	@Override
	public boolean hasSuccOperand() {
		return true;
	}

	/**
	 * 取正运算的数据类型分析。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回取正运算的数据类型。
	 * @throws SyntaxException
	 *             类型不匹配。
	 */
	@Override
	public int getType(IContext context) throws SyntaxException {
		// Only operand types 0, 3 and 10 are accepted, and each is returned unchanged. Any other
		// type fails here, during type analysis.
		switch (operand.getType(context)) {
		case 0:
			return 0;
		case 3:
			return 3;
		case 10:
			return 10;
		default:
			throw new SyntaxException(token, "运算数类型不匹配，仅能对数值类型进行操作！");
		}
	}

	/**
	 * 取正运算求值。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回取正运算的结果。
	 * @throws SyntaxException
	 *             解析错误。
	 */
	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		switch (operand.getType(context)) {
		// Type 0 is also checked at run time: null passes through, a Number is returned as is, and
		// anything else throws.
		case 0:
			Object value = operand.evaluate(context);
			if (value == null)
				return null;
			else if (value instanceof Number)
				return value;
			else
				throw new SyntaxException(token, "数据类型不匹配！");
		case 3:
		case 10:
			return operand.evaluate(context);
		default:
			throw new SyntaxException(token, "数据类型不匹配！");
		}
	}

}
