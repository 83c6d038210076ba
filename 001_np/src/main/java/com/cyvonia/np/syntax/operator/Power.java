package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 乘方操作。
 */
public final class Power extends BinaryOperator implements IASTNode, IOperator {

	private static final long serialVersionUID = -4667264950142867105L;

	/**
	 * 构造乘方运算对象。
	 * 
	 * @param token
	 *            对应的解析标识。
	 * @param leftOperand
	 *            左运算数表达式。
	 * @param rightOperand
	 *            右运算数表达式。
	 */
	public Power(Token token, IASTNode leftOperand, IASTNode rightOperand) {
		super(token, leftOperand, rightOperand);
	}

	/**
	 * 构造乘方运算对象。
	 * 
	 * @param token
	 *            对应的解析标识。
	 */
	public Power(Token token) {
		super(token);
	}

	/**
	 * 构造乘方运算对象。
	 */
	public Power() {
		super(null);
	}

	/**
	 * 返回操作符的标识。
	 * 
	 * @return 返回操作符的字符串表现。
	 */
	@Override
	public String sign() {
		return "^";
	}

	/**
	 * 返回操作符的级别。
	 * 
	 * @return 返回操作符的级别。
	 */
	@Override
	public int level() {
		return 2;
	}

	/**
	 * 乘方运算数据类型分析。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @param leftType
	 *            左表达式数据类型。
	 * @param rightType
	 *            右表达式数据类型。
	 *            
	 * @return 成功返回乘方运算的数据类型。
	 * @throws SyntaxException
	 *             运算数类型不匹配。
	 */
	@Override
	protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
		// Each side must be a number (3 or 10) or untyped (0). Every accepted combination yields
		// type 3.
		if (isNumberType(leftType) && isNumberType(rightType))
			return 3;
		throw new SyntaxException(token, "乘方运算数类型不匹配，只能对数值进行计算！");
	}

	private static boolean isNumberType(int type) {
		return type == 0 || type == 3 || type == 10;
	}

	/**
	 * 乘方运算求值。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回乘方运算的结果。
	 * @throws SyntaxException
	 *             解析错误。
	 */
	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		// The left operand is evaluated first, and a null there means the right operand is never
		// evaluated. A null on either side gives null.
		Object v1 = leftOperand.evaluate(context);
		if (v1 == null)
			return null;
		Object v2 = rightOperand.evaluate(context);
		if (v2 == null)
			return null;
		// Both values go through double, so the result is a Double even for integers: 2 ^ 10 gives
		// 1024.0. A NaN, such as (-8) ^ (1/3), becomes null, while infinities are returned as is.
		double v = Math.pow(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
		return Double.isNaN(v) ? null : Double.valueOf(v);
	}

	/**
	 * 乘方运算解释。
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
		// Only SQL gets the function-call form below. Every other language is handled by the base
		// class.
		if (lang == Language.SQL)
			toSQL(context, buffer, (ISQLInfo) info);
		else
			super.interpret(context, buffer, lang, info);
	}

	/**
	 * 乘方运算转化为SQL。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @param buffer
	 *            字符缓冲。
	 * @param info
	 *            SQL解释信息。
	 * @throws InterpretException
	 *             解释错误。
	 */
	@Override
	protected void toSQL(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		// SQL output uses a function call, e.g. a ^ b becomes POWER(a,b), so no brackets are
		// needed around the operands.
		buffer.append("POWER(");
		leftOperand.interpret(context, buffer, Language.SQL, info);
		buffer.append(',');
		rightOperand.interpret(context, buffer, Language.SQL, info);
		buffer.append(')');
	}

	/**
	 * 初始化数字精度模型。
	 */
	@Override
	protected void initNumSacle() {
		scale = -100;
	}

}
