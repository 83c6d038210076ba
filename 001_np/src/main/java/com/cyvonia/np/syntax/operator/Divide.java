/*
 * Implements division. getType accepts the codes 0, 3 and 10 with each other, and 11 on the left
 * over 0, 3 or 10. evaluate fetches the divisor before the dividend and resolves a static type of
 * 0 from the runtime value. It then divides as double for 3 by 3, as BigDecimal when either side
 * is 10, and through ArrayData.divide when the left is 11. SQL output adds a CASE guard when the
 * divisor is not static, so a zero divisor gives NULL there just as evaluate gives null.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

/**
 * 除法运算
 * 
 */
public final class Divide extends BinaryOperator implements IASTNode, IOperator {
	private static final long serialVersionUID = 4538483460944870648L;
	// null可当作0参加计算
	private final boolean nullAsZero;
	// 默认BigDecimal精度
	private static final int DEFAULT_SCALE = 8;

	/**
	 * nullAsZero only changes the result for a null dividend; a null divisor still throws.
	 */
	public Divide(final Token t, final IASTNode left, final IASTNode right,
			final boolean nullAsZero) {
		super(t, left, right);
		this.nullAsZero = nullAsZero;
	}

	public Divide(final Token t, final boolean nullAsZero) {
		super(t);
		this.nullAsZero = nullAsZero;
	}

	/**
	 * The no-argument form has a null token and nullAsZero false.
	 */
	public Divide() {
		super(null);
		this.nullAsZero = false;
	}

	@Override
	public String sign() {
		return "/";
	}

	@Override
	public int level() {
		return 4;
	}

	@Override
	protected int getType(final IContext context, final int leftType,
			final int rightType) throws SyntaxException {
		// The result follows the wider side: left 0 takes the right code, so (0, 3) gives 3; (3,
		// 10) gives 10; a left 10 or 11 keeps its own code.
		switch (leftType) {
		case 0: {
			switch (rightType) {
			case 0:
			case 3:
			case 10:
				return rightType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		}
		case 3: {
			switch (rightType) {
			case 0:
			case 3:
				return leftType;
			case 10:
				return rightType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		}
		case 10: {
			switch (rightType) {
			case 0:
			case 3:
			case 10:
				return leftType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		}
		case 11: {
			switch (rightType) {
			case 0:
			case 3:
			case 10:
				return leftType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		}
		default:
			throw new SyntaxException(this.token, "操作数类型错误！");
		}
	}

	@Override
	public Object evaluate(final IContext context) throws SyntaxException {
		// The divisor is checked before the dividend is evaluated. A null divisor throws an
		// exception marked ignorable, whatever nullAsZero is.
		final Object rightValue = this.rightOperand.evaluate(context);
		if (rightValue == null) { // 除数为NULL
			final SyntaxException e = new SyntaxException("除数为0！");
			e.setCanIgnore(true);
			throw e;
		}
		final Object leftValue = this.leftOperand.evaluate(context);
		if (leftValue == null) { // 被除数为NULL
			// With nullAsZero the result is Double 0, not a BigDecimal, even when the operands are
			// of type 10.
			return this.nullAsZero ? Double.valueOf(0) : null;
		}
		int leftType = this.leftOperand.getType(context);
		if (leftType == 0) {
			leftType = DataType.typeOf(leftValue);
			if (leftType == 0) {
				throw new SyntaxException(this.token,"无法确定的数据类型！");
			}
		}
		int rightType = this.rightOperand.getType(context);
		if (rightType == 0) {
			rightType = DataType.typeOf(rightValue);
			if (rightType == 0) {
				throw new SyntaxException(this.token,"无法确定的数据类型！");
			}
		}
		switch (leftType) {
		case 3: {
			switch (rightType) {
			case 3: {
				// A zero divisor gives null instead of infinity, NaN or an ArithmeticException.
				if (((Number) rightValue).doubleValue() == 0d) {
					return null;
				}
				return Double.valueOf(((Number) leftValue).doubleValue()
						/ ((Number) rightValue).doubleValue());
			}
			case 10: {
				if (((Number) rightValue).doubleValue() == 0d) {
					return null;
				}
				// A dividend that is not already a BigDecimal is converted through its double
				// value with BigDecimal.valueOf.
				BigDecimal dividend = leftValue instanceof BigDecimal ? (BigDecimal) leftValue
						: BigDecimal.valueOf(((Number) leftValue).doubleValue());
				BigDecimal divisor = (BigDecimal) rightValue;
				return devide(dividend, divisor);
			}
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		}
		case 10: {
			switch (rightType) {
			case 3: {
				if (((Number) rightValue).doubleValue() == 0d) {
					return null;
				}
				BigDecimal dividend = (BigDecimal) leftValue;
				BigDecimal divisor = rightValue instanceof BigDecimal ? (BigDecimal) rightValue
						: BigDecimal.valueOf(((Number) rightValue).doubleValue());
				return devide(dividend, divisor);
			}
			case 10: {
				if (((Number) rightValue).doubleValue() == 0d) {
					return null;
				}
				BigDecimal dividend = (BigDecimal) leftValue;
				BigDecimal divisor = (BigDecimal) rightValue;
				return devide(dividend, divisor);
			}
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		}
		case 11: {
			switch (rightType) {
			// Both divisor codes pass the divisor to ArrayData.divide as a double.
			case 3:
				return ((ArrayData) leftValue).divide(((Number) rightValue)
						.doubleValue());
			case 10:
				return ((ArrayData) leftValue).divide(((Number) rightValue)
						.doubleValue());
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		}
		default:
			throw new SyntaxException(this.token, "左操作数类型错误！");
		}
	}

	/**
	 * The scale is the larger of the dividend's scale and 8, rounded half up. For example, 2 / 3
	 * with scale 0 gives 0.66666667, while 2.0000000000 / 3 keeps scale 10.
	 */
	private BigDecimal devide(BigDecimal dividend, BigDecimal divisor) {
		return dividend.divide(divisor, Math.max(dividend.scale(), DEFAULT_SCALE),
				BigDecimal.ROUND_HALF_UP);
	}

	@Override
	public void interpret(final IContext context, final StringBuilder buffer,
			final Language lang, final Object info) throws InterpretException {
		// SQL is handled by toSQL; every other language goes to the BinaryOperator logic.
		if (lang == Language.SQL) {
			this.toSQL(context, buffer, (ISQLInfo) info);
		} else {
			super.interpret(context, buffer, lang, info);
		}
	}

	/**
	 * 翻译为SQL
	 *
	 * @param context
	 * @param buffer
	 * @param sqlInfo
	 * @throws InterpretException
	 */
	@Override
	protected void toSQL(final IContext context, final StringBuilder buffer,
			final ISQLInfo sqlInfo) throws InterpretException {
		try {
			// An array dividend has no SQL form. A SyntaxException from getType is rewrapped,
			// since this method may only throw InterpretException.
			int leftType = this.leftOperand.getType(context);
			if (leftType == 11) { // 操作数为数组值类型
				throw new InterpretException(this.token, "数组除运算无法翻译为SQL");
			}
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
		// A non-static divisor b in a / b gives " CASE WHEN b=0 THEN NULL ELSE a / b END ", which
		// writes the divisor's SQL twice. A static divisor gets no guard.
		boolean isDynamic = !this.rightOperand.isStatic(context);
		if (isDynamic) {
			buffer.append(" CASE WHEN ");
			this.rightOperand.interpret(context, buffer, Language.SQL, sqlInfo);
			buffer.append("=0 THEN NULL ELSE ");
		}
		// Calling super.interpret skips Divide.interpret and so does not re-enter toSQL. With SQL,
		// the base class writes the infix a / b with its bracket rules.
		super.interpret(context, buffer, Language.SQL, sqlInfo);
		if (isDynamic) {
			buffer.append(" END ");
		}
	}

	@Override
	protected void initNumSacle() {
		this.scale = -100;
	}
}
