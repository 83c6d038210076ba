/*
 * Implements the > comparison node of the expression tree. getType checks at parse time which
 * pairs of static operand type codes may be compared, and gives result code 1 for every pair it
 * accepts. evaluate computes the Boolean at run time: it evaluates both operands, then takes each
 * operand's static code, falling back to the runtime value's code when the static one is 0. Pairs
 * built from codes 3 and 10 go through the numeric compare overloads with this node's
 * getNumScale(). Other accepted pairs go through the type-coded DataType.compare.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

/**
 * <b>大于</b>操作。
 */
public final class MoreThan extends BinaryOperator implements IASTNode, IOperator {
	private static final long serialVersionUID = 7118164864825321500L;

	/**
	 * 构造操作，其操作数设为参数中给出的值。
	 */
	public MoreThan(Token token, IASTNode leftOperand, IASTNode rightOperand) {
		super(token, leftOperand, rightOperand);
	}

	public MoreThan(Token token) {
		super(token);
	}

	/**
	 * 构造操作，其操作数应该在其后设置。
	 */
	public MoreThan() {
		super(null);
	}

	@Override
    public String sign() {
        return ">";
    }

    @Override
    public int level() {
        // Shares level 6 with >=, so both comparison operators sit on the same level.
        return 6;
    }

	@Override
	public int getType(IContext context, int leftType, int rightType) throws SyntaxException {
		// Code 0 means the operand's type is unknown until run time. A 0 on either side is
		// accepted against any comparable code, and the real check is left to evaluate; for
		// example, (0, 0) returns 1.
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
			// Code 11 is rejected on the right even when the left side is still unknown.
			case 11:
				throw new SyntaxException(this.token, "右操作数类型错误！");
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		// Left code 1 accepts only 1 or an unknown right. Every other right code, 11 included,
		// reports a mismatch rather than a right-operand error.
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
		// Codes 3 and 10 accept each other here, which matches the mixed numeric branches in
		// evaluate. A right code of 1 or 11 reports a right-operand error, and any other code
		// reports a mismatch.
		case 3:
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
		// Any left code outside 0, 1, 2, 3, 6 and 10, including 11, is reported as a left-operand
		// error.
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
        // Both operands are evaluated before either type is checked, so a type error surfaces only
        // after both sides have run.
        Object left = this.leftOperand.evaluate(context);
        Object right = this.rightOperand.evaluate(context);
        // A static code of 0 is replaced by the runtime value's code. If that is still 0, the
        // comparison cannot be dispatched and fails.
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
        // Codes stand for 1 Boolean, 2 Calendar, 3 Number, 6 String, 10 BigDecimal.
        // A mix of 3 and 10 compares through DataType.compare at this node's scale. Any other mix
        // throws. A null value ranks below any value, in every type.
        switch (leftType) {
        case 1:
			switch (rightType) {
			case 1:
				// Only a strictly positive compare result yields TRUE, so equal values give FALSE.
				if (DataType.compare(1, left, right) > 0) {
					return Boolean.TRUE;
				}
				else {
					return Boolean.FALSE;
				}
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
        case 2:
            switch (rightType) {
            case 2:
                // Dates order by the instant in milliseconds, so the time zone does
                // not change the result.
                return DataType.compare(2, left, right) > 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
        case 3:
            switch (rightType) {
            case 3:
            	// Two code-3 values take the same scale-aware Number overload as the mixed cases,
            	// not the type-coded compare.
            	return DataType.compare((Number) left, (Number) right, getNumScale()) > 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10:
            	return DataType.compare((Number) left, (BigDecimal) right, getNumScale()) > 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
        case 6:
            switch (rightType) {
            case 6:
                // Strings compare case-sensitively, ordered by UTF-16 unit: "b" > "a" but "B"
                // < "a".
                return DataType.compare(6, left, right) > 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
        case 10:
            switch (rightType) {
            case 3:
            	// The cast selects the BigDecimal-left overload; for example, left 10 with right 3
            	// lands here.
            	return DataType.compare((BigDecimal) left, (Number) right, getNumScale()) > 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10:
            	return DataType.compare((BigDecimal) left, (BigDecimal) right, getNumScale()) > 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
        default:
            throw new SyntaxException(this.token, "左操作数类型错误！");
        }
    }
}
