/*
 * Implements the * node. getType derives the result type code from the two static codes, evaluate
 * multiplies doubles, BigDecimals or ArrayData values, and interpret refuses SQL output when
 * either operand is statically code 11. The result code follows the wider side, in the order 11,
 * then 10, then 3: so 3 with 10 gives 10, and anything with 11 gives 11. A null operand
 * short-circuits to null, or to Double 0.0 when nullAsZero is set. initNumSacle sums the operand
 * scales so the product has a scale for comparison.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

/**
 * <b>乘法</b>操作。
 */
public final class Multiply extends BinaryOperator implements IASTNode, IOperator {
	private static final long serialVersionUID = 2940587074695873044L;

	/**
	 * 是否将空值作为零运算。
	 */
	private final boolean nullAsZero;

	/**
	 * 构造操作，其操作数设为参数中给出的值。
	 */
	public Multiply(Token token, IASTNode leftOperand, IASTNode rightOperand, boolean nullAsZero) {
		super(token, leftOperand, rightOperand);
		this.nullAsZero = nullAsZero;
	}

	public Multiply(Token token, boolean nullAsZero) {
		super(token);
		this.nullAsZero = nullAsZero;
	}

	/**
	 * 构造操作，其操作数应该在其后设置。
	 */
	public Multiply() {
		super(null);
		this.nullAsZero = false;
	}

	@Override
	public String sign() {
		return "*";
	}

	@Override
	public int level() {
		return 4;
	}

	@Override
	protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
		// Left 0 takes the right code as the result, so (0, 3) gives 3 and (0, 0) stays 0 for
		// evaluate to resolve.
		switch (leftType) {
		case 0:
			switch (rightType) {
			case 0:
			case 3:
			case 10:
			case 11:
				return rightType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		// With left 3, a known right 10 or 11 widens the result to that code, while an unknown
		// right keeps 3.
		case 3:
			switch (rightType) {
			case 0:
			case 3:
				return leftType;
			case 10:
			case 11:
				return rightType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 10:
			switch (rightType) {
			case 0:
			case 3:
			case 10:
				return leftType;
			case 11:
				return rightType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		// An array on the left keeps 11 whatever the numeric or unknown right code is.
		case 11:
			switch (rightType) {
			case 0:
			case 3:
			case 10:
			case 11:
				return leftType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		// Left codes other than 0, 3, 10 and 11 are rejected without looking at the right code.
		default:
			throw new SyntaxException(this.token, "操作数类型错误！");
		}
	}

	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		Object o1 = this.leftOperand.evaluate(context);
		// A null left returns at once, so the right operand is never evaluated in that case.
		if (o1 == null) {
			// 空值作为零
			return this.nullAsZero ? Double.valueOf(0.0) : null;
		}
		Object o2 = this.rightOperand.evaluate(context);
		if (o2 == null) {
			// 空值作为零
			return this.nullAsZero ? Double.valueOf(0.0) : null;
		}
		int leftType = this.leftOperand.getType(context);
		if (leftType == 0) {
			// An unknown static code is resolved from the value. A code that still cannot be
			// determined fails, instead of falling into a wrong cast below.
			leftType = DataType.typeOf(o1);
			if (leftType == 0) {
				throw new SyntaxException(this.token, "无法确定的数据类型！");
			}
		}
		int rightType = this.rightOperand.getType(context);
		if (rightType == 0) {
			rightType = DataType.typeOf(o2);
			if (rightType == 0) {
				throw new SyntaxException(this.token, "无法确定的数据类型！");
			}
		}
		switch (leftType) {
		case 3:
			switch (rightType) {
			case 3:
				// Code-3 operands multiply as doubles and box to a Double, whatever Number
				// subclass each holds; for example, Integer 2 times Long 3 gives 6.0.
				return ((Number) o1).doubleValue() * ((Number) o2).doubleValue();
			case 10:
				// BigDecimal.valueOf takes the double's shortest decimal text, so 0.1 stays 0.1
				// rather than its full binary expansion.
				return BigDecimal.valueOf(((Number) o1).doubleValue()).multiply((BigDecimal) o2);
				
			case 11:
				// The scalar is passed to the array's own multiply, so 3 * array and array * 3
				// reach the same call.
				return ((ArrayData) o2).multiply(((Number) o1).doubleValue());
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 10:
			switch (rightType) {
			case 3:
				// The right operand is converted through its double, as in the mixed case above,
				// so the product stays a BigDecimal.
				return ((BigDecimal) o1).multiply(BigDecimal.valueOf(((Number) o2).doubleValue()));
			case 10:
				return ((BigDecimal) o1).multiply((BigDecimal) o2);
			case 11:
				return ((ArrayData) o2).multiply((BigDecimal) o1);
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
			
		case 11:
			switch (rightType) {
			case 3:
				return ((ArrayData) o1).multiply(((Number) o2).doubleValue());
			case 10:
				return ((ArrayData) o1).multiply((BigDecimal) o2);
			case 11:
				// Array times array is delegated entirely to ArrayData.
				return ((ArrayData) o1).multiply((ArrayData) o2);
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		default:
			throw new SyntaxException(this.token, "左操作数类型错误！");
		}
	}
	
	@Override
	public void interpret(IContext context, StringBuilder sb, Language lang, Object arg) throws InterpretException {
		// Only static codes are checked here. An operand whose static code is 0 passes this check
		// whatever value it later holds.
		try {
			int leftType = this.leftOperand.getType(context);
			int rightType = this.rightOperand.getType(context);
			if (lang == Language.SQL && (leftType == 11 || rightType == 11)) {
				throw new InterpretException("数组乘运算无法转化为SQL！");
			}
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
		// Once the SQL check has passed, output is produced by the shared binary-operator
		// rendering.
		super.interpret(context, sb, lang, arg);
	}
	
	@Override
	protected void initNumSacle() {
		// For example, a left scale of -100 and a right scale of 2 sum to -98, which is then
		// stored as -100.
		int leftScale = leftOperand.getNumScale();
		int rightScale = rightOperand.getNumScale();
		// Scales add: 2 and 3 give 5. Any negative sum is stored as -100, no fixed scale, so the
		// product compares exactly.
		int scale = leftScale + rightScale;
		if (scale >= 0) {
			this.scale = scale;
		} else {  //整数
			this.scale = -100;
		}
	}
}
