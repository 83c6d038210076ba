/*
 * Implements unary minus as a prefix-only operator with an operand after the sign and none before
 * it. It accepts static type codes 0, 3 and 10 and negates the value at run time, returning null
 * for a null operand.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

/**
 * <b>负数</b>操作。
 */
public class Negative extends UnaryOperator implements IASTNode, IOperator {
	private static final long serialVersionUID = -8364163433906506630L;

	/**
	 * 构造操作，其操作数设为参数中给出的值。
	 */
	public Negative(Token token, IASTNode operand) {
		super(token, operand);
	}

	public Negative(Token token) {
		super(token);
	}

	/**
	 * 构造操作，其操作数应该在其后设置。
	 */
	public Negative() {
		super(null);
	}

	@Override
	public String sign() {
		return "-";
	}

	@Override
	public int level() {
		return 3;
	}

	@Override
	public boolean hasPrevOperand() {
		return false;
	}

	@Override
	public boolean hasSuccOperand() {
		return true;
	}

	@Override
	public int getType(IContext context) throws SyntaxException {
		// The result code equals the operand's code, so 0 stays unresolved until evaluate inspects
		// the value.
		switch (this.operand.getType(context)) {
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
	 * 求该表达式值。
	 * 
	 * @return 返回表达式值。
	 * @throws SyntaxException 表达式解析异常
	 */
	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		Object o = this.operand.evaluate(context);
		// Null is returned before any type check, so a null operand of any type negates to null.
		if (o == null) {
			return null;
		}
		switch (this.operand.getType(context)) {
		case 0:
			// BigDecimal is tested before Number because BigDecimal is itself a Number. Reversing
			// the order would turn it into a double.
			if (o instanceof BigDecimal) {
				return ((BigDecimal)o).negate();
			} else if (o instanceof Number) {
				return -((Number)o).doubleValue();
			}else{
				throw new SyntaxException(token, "数据类型不匹配！");
			}
		case 3:
			// A code-3 result is always a Double; for example, negating Integer 5 yields -5.0.
			return -((Number) o).doubleValue();
		case 10:
			return ((BigDecimal) o).negate();
		default:
			throw new SyntaxException(token, "数据类型不匹配！");
		}
	}
}
