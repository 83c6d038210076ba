/*
 * Implements the >= comparison node. It mirrors the > node except that a compare result of zero
 * also yields TRUE. getType accepts pairs of static type codes and always gives result code 1,
 * deferring any side coded 0 to run time. evaluate runs both operands, resolves unknown codes from
 * the values, and then dispatches on the pair of codes.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

/**
 * <b>大于等于</b>操作。
 */
public final class MoreThanOrEqual extends BinaryOperator implements IASTNode, IOperator {
	private static final long serialVersionUID = -7050734221300593211L;

	/**
	 * 构造操作，其操作数设为参数中给出的值。
	 */
	public MoreThanOrEqual(Token token, IASTNode leftOperand, IASTNode rightOperand) {
		super(token, leftOperand, rightOperand);
	}

	public MoreThanOrEqual(Token token) {
		super(token);
	}

	/**
	 * 构造操作，其操作数应该在其后设置。
	 */
	public MoreThanOrEqual() {
		super(null);
	}

	@Override
	public String sign() {
		return ">=";
	}
	
	@Override
	public int level() {
		// Same level as >, so the two operators are treated alike when an expression is built.
		return 6;
	}
	
	@Override
	protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
		// Acceptance is identical to the > node. Left 0 takes any comparable right code except 11,
		// and left 3 or 10 pairs with either numeric code.
		switch (leftType) {
		case 0:
			switch (rightType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
			case 10:
				return 1;
			case 11:
				throw new SyntaxException(this.token, "右操作数类型错误！");
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		// Left 1 reports a mismatch for any known right code other than 1.
		case 1:
			switch (rightType) {
			case 0:
			case 1:
				return 1;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 2:
			switch (rightType) {
			case 0:
			case 2:
				return 1;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 3:
			switch (rightType) {
			case 0:
			case 3:
			case 10:
				return 1;
			// A right code of 1 or 11 is reported as a right-operand error rather than a mismatch;
			// the other left cases 6 and 10 do the same.
			case 1:
			case 11:
				throw new SyntaxException(this.token, "右操作数类型错误！");
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 6:
			switch (rightType) {
			case 0:
			case 6:
				return 1;
			case 1:
			case 11:
				throw new SyntaxException(this.token, "右操作数类型错误！");
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 10:
			switch (rightType) {
			case 0:
			case 3:
			case 10:
				return 1;
			case 1:
			case 11:
				throw new SyntaxException(this.token, "右操作数类型错误！");
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		// A left code of 11 ends up here, because it is not among the accepted left codes.
		default:
			throw new SyntaxException(this.token, "左操作数类型错误！");
		}
	}
	
	/**
     * 求该表达式值。
     *
     * @return   返回表达式值，类型为 {@link Boolean}。
     * @throws SyntaxException 表达式解析异常
	 */
	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		// The right operand is evaluated even when the left value is null, since nulls are not
		// short-circuited here.
		Object left = this.leftOperand.evaluate(context);
		Object right = this.rightOperand.evaluate(context);
		// The static code wins when it is nonzero, and the runtime value is consulted only for
		// code 0.
		int leftType = this.leftOperand.getType(context);
		if (leftType == 0) {
			leftType = DataType.typeOf(left);
			if (leftType == 0) {
				throw new SyntaxException(this.token, "无法确定的数据类型！");
			}
		}
		int rightType = this.rightOperand.getType(context);
		if (rightType == 0) {
			rightType = DataType.typeOf(right);
			if (rightType == 0) {
				throw new SyntaxException(this.token, "无法确定的数据类型！");
			}
		}
		// Codes stand for 1 Boolean, 2 Calendar, 3 Number, 6 String, 10 BigDecimal. Mixed
		// 3 and 10 use DataType.compare at this node's scale. A null value ranks below any value, in
		// every type.
		switch (leftType) {
		case 1:
			switch (rightType) {
			case 1:
				// The >= 0 test makes equal values TRUE; for example, two equal values of code 1
				// compare to 0, which gives TRUE.
				return DataType.compare(1, left, right) >= 0 ? Boolean.TRUE : Boolean.FALSE;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 2:
			switch (rightType) {
			case 2:
				return DataType.compare(2, left, right) >= 0 ? Boolean.TRUE : Boolean.FALSE;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 3:
            switch (rightType) {
            case 3:
            	// For example, 2.50 against 2.5 as code-3 values: the scale from getNumScale()
            	// decides how finely they are compared before >= 0 is tested.
            	return DataType.compare((Number) left, (Number) right, getNumScale()) >= 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10:
            	return DataType.compare((Number) left, (BigDecimal) right, getNumScale()) >= 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
		case 6:
			switch (rightType) {
			case 6:
				return DataType.compare(6, left, right) >= 0 ? Boolean.TRUE : Boolean.FALSE;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
        case 10:
            switch (rightType) {
            case 3:
            	return DataType.compare((BigDecimal) left, (Number) right, getNumScale()) >= 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10:
            	// Both sides are BigDecimal and both use the same node scale as the mixed
            	// branches.
            	return DataType.compare((BigDecimal) left, (BigDecimal) right, getNumScale()) >= 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
		// Any left code not listed, including 11, is reported as a left-operand error.
		default:
			throw new SyntaxException(this.token, "左操作数类型错误！");
		}
	}
}
