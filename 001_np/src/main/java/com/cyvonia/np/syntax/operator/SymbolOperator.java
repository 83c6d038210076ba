package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 符号标识。
 */
public final class SymbolOperator extends OperatorNode implements IASTNode, IOperator {

	/**
	 * The constructor is private, so only the three shared instances below ever exist. They stand
	 * for brackets and the comma, and cannot be typed or evaluated.
	 */
	private static final long serialVersionUID = 7205382236448385305L;
	private String sign;
	private int level;

	/**
	 * 左括号标识。
	 */
	public static final SymbolOperator LEFT_BRACKET = new SymbolOperator("(", 1);

	/**
	 * 右括号标识。
	 */
	public static final SymbolOperator RIGHT_BRACKET = new SymbolOperator(")", 1);

	/**
	 * 逗号标识。
	 */
	public static final SymbolOperator COMMA = new SymbolOperator(",", 1);

	private SymbolOperator(String sign, int level) {
		// No token is kept, so exceptions raised by a symbol carry only the message with its sign.
		super(null);
		this.sign = sign;
		this.level = level;
	}

	/**
	 * 返回操作符的标识。
	 * 
	 * @return 返回操作符的字符串表现。
	 */
	@Override
	public String sign() {
		return sign;
	}

	/**
	 * 返回操作符的级别。
	 * 
	 * @return 返回操作符的级别。
	 */
	@Override
	public int level() {
		return level;
	}

	/**
	 * 返回符号标识的数据类型。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回数据类型。
	 * @throws SyntaxException
	 *             类型确定错误。
	 */
	@Override
	public int getType(IContext context) throws SyntaxException {
		// This always throws, so any tree that still holds a symbol fails type analysis.
		throw new SyntaxException("无法确定符号标识的数据类型：" + sign);
	}

	/**
	 * 获取符号标识所表示的字面量或者表达式的有效值。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回符号标识所表示的字面量或者表达式的值。
	 * @throws SyntaxException
	 *             解析错误。
	 */
	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		throw new SyntaxException("符号标识无法参与运算：" + sign);
	}

	/**
	 * 符号表达式的静态性判断。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 符号表达式总是非静态。
	 */
	@Override
	public boolean isStatic(IContext context) {
		return false;
	}

	/**
	 * 返回运算是否支持指定的解释语言。
	 * 
	 * @param lang
	 *            指定的目标解释语言。
	 * 
	 * @return 符号表达式总是返回<code>false</code>。
	 */
	@Override
	public boolean support(Language lang) {
		// No language is reported as supported, although interpret still writes the sign text.
		return false;
	}

	/**
	 * 符号标识解释。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @param buffer
	 *            字符缓冲。
	 * @param lang
	 *            解释语言。
	 * @param info
	 *            解释信息。
	 * @throws InterpretException
	 *             解释错误。
	 */
	@Override
	public void interpret(IContext context, StringBuilder buffer, Language lang, Object info)
			throws InterpretException {
		buffer.append(sign);
	}

	/**
	 * 逻辑验证。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回无效索引。
	 * @throws SyntaxException
	 *             逻辑错误。
	 */
	@Override
	public int validate(IContext context) throws SyntaxException {
		// Nothing is checked, and -1 is returned for every symbol.
		return -1;
	}

	/**
	 * 转化为可识别的字符串。
	 * 
	 * @param buffer
	 *            字符缓冲。
	 */
	@Override
	public void toString(StringBuilder buffer) {
		buffer.append(sign);
	}

	/**
	 * 是否有前导运算数。
	 * 
	 * @return 符号标识没有前导运算数，总是返回<code>false</code>。
	 */
	@Override
	public boolean hasPrevOperand() {
		// A symbol never takes a preceding operand but always reports a following one, for "(",
		// ")" and "," alike.
		return false;
	}

	/**
	 * 是否有后续运算数。
	 * 
	 * @return 符号标识有后续运算数，总是返回<code>true</code>。
	 */
	@Override
	public boolean hasSuccOperand() {
		return true;
	}

}
