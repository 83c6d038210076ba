/*
 * Compares two operands for less-than-or-equal inside the expression tree. getType checks, at
 * validation, which pairs of operand type codes may be compared and reports result code 1 for
 * every accepted pair. evaluate computes both operands, settles a code of 0 from the runtime value
 * through DataType.typeOf, and turns the sign of DataType.compare into Boolean.TRUE or
 * Boolean.FALSE. Code 0 means unknown until run time, so it passes getType and is only rejected in
 * evaluate when the value's type still cannot be found.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

public final class LessThanOrEqual extends BinaryOperator
    implements IASTNode, IOperator {

    private static final long serialVersionUID = 2696560113151149325L;

    public LessThanOrEqual(Token token, IASTNode leftOperand, IASTNode rightOperand) {
        super(token, leftOperand, rightOperand);
    }

    public LessThanOrEqual(Token token) {
        super(token);
    }

    public LessThanOrEqual() {
        super(null);
    }

    @Override
    public String sign() {
        return "<=";
    }
    
    @Override
    public int level() {
        // Shares level 6 with Like, while Minus and Link use 5 and LinkPlus 2.
        return 6;
    }

    @Override
    protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
        // Outer cases are left codes and inner cases are right codes. Left 0 accepts 0, 1, 2, 3, 6
        // and 10, and each non-zero left accepts right 0, since the unknown side is settled in
        // evaluate.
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
            // With an unknown left, right code 11 gets the right-operand message rather than the
            // mismatch one; left codes 3, 6 and 10 do the same for right 1 and 11.
            case 11:
                throw new SyntaxException(token, "右操作数类型错误！");
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 1:
            switch (rightType) {
            case 0:
            case 1:
                return 1;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 2:
            switch (rightType) {
            case 0:
            case 2:
                return 1;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        // Codes 3 and 10 accept each other in either order, matching the mixed cases in evaluate.
        case 3:
            switch (rightType) {
            case 0:
            case 3:
            case 10:
                return 1;
            case 1:
            case 11:
                throw new SyntaxException(token, "右操作数类型错误！");
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 6:
            switch (rightType) {
            case 0:
            case 6:
                return 1;
            case 1:
            case 11:
                throw new SyntaxException(token, "右操作数类型错误！");
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 10:
            switch (rightType) {
            case 0:
            case 3:
            case 10:
                return 1;
            case 1:
            case 11:
                throw new SyntaxException(token, "右操作数类型错误！");
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        default:
            throw new SyntaxException(token, "左操作数类型错误！");
        }
    }

    @Override
    public Object evaluate(IContext context) throws SyntaxException {
        // Both operands are evaluated before any type is checked, so a type error surfaces only
        // after both evaluations have succeeded.
        Object left = leftOperand.evaluate(context);
        Object right = rightOperand.evaluate(context);
        int leftType = leftOperand.getType(context);
        // A static code of 0 is settled from the value: e.g. a left with static code 0 whose value
        // DataType.typeOf maps to 3 takes the case 3 branch below. If typeOf also answers 0, the
        // comparison stops with the undetermined-type error.
        if (leftType == 0) {
        	leftType = DataType.typeOf(left);
        	if (leftType == 0) {
        		throw new SyntaxException(token, "无法确定的数据类型！");
        	}
        }
        int rightType = rightOperand.getType(context);
        if (rightType == 0) {
        	rightType = DataType.typeOf(right);
        	if (rightType == 0) {
        		throw new SyntaxException(token, "无法确定的数据类型！");
        	}
        }
        // Every type compares through DataType.compare, where a null value ranks below any value.
        switch (leftType) {
        // Code 0 can no longer occur here, so each left code accepts only the non-zero partners
        // getType allows: 1 with 1, 2 with 2, 6 with 6, and 3 or 10 with either 3 or 10.
        case 1: 
            switch (rightType) {
            case 1:
                // Only the sign of the compare result matters: zero or below gives TRUE.
                if (DataType.compare(1, left, right) <= 0) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 2:
            switch (rightType) {
            case 2:
                // Dates compare the instants in milliseconds, so differing time
                // zones do not change the result.
                return DataType.compare(2, left, right) <= 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 3:
            switch (rightType) {
            case 3:
                // Mixed pairs cast the code-10 side to BigDecimal and the code-3 side to Number to
                // pick the matching DataType.compare overload, and every numeric pair passes
                // getNumScale() as the scale argument.
                return DataType.compare((Number)left, (Number)right, getNumScale()) <= 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10:
                return DataType.compare((Number)left, (BigDecimal)right, getNumScale()) <= 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 6:
            switch (rightType) {
            case 6:
                // Strings compare case-sensitively, ordered by UTF-16 code unit, so "B" <= "a"
                // is TRUE.
                return DataType.compare(6, left, right) <= 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 10:
            switch (rightType) {
            case 3:
                return DataType.compare((BigDecimal)left, (Number)right, getNumScale()) <= 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10:
                return DataType.compare((BigDecimal)left, (BigDecimal)right, getNumScale()) <= 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        default:
            throw new SyntaxException(token, "左操作数类型错误！");
        }
    }

}
