/*
 * Subtracts one operand from another for type code 3, whose values are read through
 * Number.doubleValue, and code 10, whose values are BigDecimal. It also lets an ArrayData of code
 * 11 on the left subtract a number or another array. getType fixes the result code from the two
 * operand codes. evaluate settles unknown codes from the values and treats a null operand as
 * missing rather than as an error. interpret writes SQL with each operand wrapped by
 * IfNull._nvl_v_0 and refuses results of code 11.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.sql.DataTypes;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.logic.IfNull;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

public class Minus extends BinaryOperator
        implements IASTNode, IOperator {

    private static final long serialVersionUID = -6781181818957315219L;

    public Minus(Token token, IASTNode leftOperand, IASTNode rightOperand) {
        super(token, leftOperand, rightOperand);
    }

    public Minus(Token token) {
        super(token);
    }

    public Minus() {
        super(null);
    }

    @Override
    public String sign() {
        return "-";
    }

    @Override
    public int level() {
        return 5;
    }

    @Override
    protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
        // An unknown 0 takes the other side's code, 3 with 10 gives 10, and a left 11 keeps 11:
        // e.g. 3 - 10 gives 10, 0 - 11 gives 11, and 0 - 0 stays 0. A left 3 or 10 with a right 11
        // is rejected.
        switch (leftType) {
        case 0:
            switch (rightType) {
            case 0:
            case 3:
            case 10:
            case 11:
                return rightType;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 3:
            switch (rightType) {
            case 0:
            case 3:
                return leftType;
            case 10:
                return rightType;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 10:
            switch (rightType) {
            case 0:
            case 3:
            case 10:
                return leftType;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        case 11:
            switch (rightType) {
            case 0:
            case 3:
            case 10:
            case 11:
                return leftType;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        default:
            throw new SyntaxException(token, "操作数类型错误！");
        }
    }

    @Override
    public Object evaluate(IContext context) throws SyntaxException {
        // Codes are read before evaluation, and a 0 is replaced from the value only when that
        // value is non-null; a null value keeps its static code.
        int leftType = leftOperand.getType(context);
        int rightType = rightOperand.getType(context);
        Object leftValue = leftOperand.evaluate(context);
        Object rightValue = rightOperand.evaluate(context);
        if (leftType == 0 && leftValue != null) {
            leftType = DataType.typeOf(leftValue);
        }
        if (rightType == 0 && rightValue != null) {
            rightType = DataType.typeOf(rightValue);
        }
        // A null operand counts as missing: null - x gives -x and x - null gives x, each passed
        // through DataTypes.convertNumber with this node's getType(context), while null - null
        // gives null. E.g. null - 5.0 with a right of code 3 negates to -5.0 before conversion.
        if (leftValue == null) {
            if (rightValue == null) {
                return null;
            }else {
                if (rightType == 3) {
                    double val = ((Number)rightValue).doubleValue();
                    return DataTypes.convertNumber(-val, this.getType(context));
                }else if (rightType == 10) {
                    return DataTypes.convertNumber(((BigDecimal)rightValue).negate(), this.getType(context));
                }else {
                    // Null minus any code other than 3 or 10, such as an array, gives null instead
                    // of an error.
                    return null;
                }
            }
        }else if (rightValue == null) {
            if (leftType == 3 || leftType == 10) {
                return DataTypes.convertNumber((Number)leftValue, this.getType(context));
            }else {
                // A non-null left of code 11 with a null right also gives null, not the array.
                return null;
            }
        }else {
            // With both values present, any pair containing code 10 is computed in BigDecimal,
            // with the code-3 side converted from its double value; only two code-3 values stay a
            // plain double and skip convertNumber.
            switch (leftType) {
            case 3:
                switch (rightType) {
                case 3:
                    return ((Number)leftValue).doubleValue() - ((Number)rightValue).doubleValue();
                case 10:
                    // BigDecimal.valueOf takes the double's shortest decimal text, so 0.1 stays 0.1
                    // rather than its full binary expansion.
                    return BigDecimal.valueOf(((Number)leftValue).doubleValue()).subtract((BigDecimal)rightValue);
                default:
                    throw new SyntaxException(token, "操作数类型不匹配！");
                }
            case 10:
                switch (rightType) {
                case 3:
                    return ((BigDecimal)leftValue).subtract(BigDecimal.valueOf(((Number)rightValue).doubleValue()));
                case 10:
                    return ((BigDecimal)leftValue).subtract((BigDecimal)rightValue);
                default:
                    throw new SyntaxException(token, "操作数类型不匹配！");
                }
            // Arrays subtract through ArrayData.subtract with a double, a BigDecimal or another
            // array; the array must be on the left, as no case handles a number minus an array.
            case 11:
                switch (rightType) {
                case 3:
                    return ((ArrayData)leftValue).subtract(((Number)rightValue).doubleValue());
                case 10:
                    return ((ArrayData)leftValue).subtract((BigDecimal)rightValue);
                case 11:
                    return ((ArrayData)leftValue).subtract((ArrayData)rightValue);
                default:
                    throw new SyntaxException(token, "操作数类型不匹配！");
                }
            default:
                throw new SyntaxException(token, "操作数类型错误！");
            }
        }
    }

    @Override
    public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
        if (lang == Language.SQL) {
            // getTypeSafely turns a failed type check into -1, so SQL is still written in numeric
            // form, and only a known result of 11 is refused.
            if (getTypeSafely(context) == 11) {
                throw new InterpretException(token, "数组减运算无法翻译为SQL");
            }else {
                toSQLAsNumber(context, buffer, (ISQLInfo) info);
            }
        }else {
            super.interpret(context, buffer, lang, info);
        }
    }

    /**
     * Writes left - right with spaces around the sign, each operand passed through IfNull._nvl_v_0
     * and put in parentheses when needLeftBracket or needRightBracket asks for it.
     */
    private void toSQLAsNumber(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
        if (needLeftBracket()) {
            buffer.append('(');
            IfNull._nvl_v_0(context, leftOperand, buffer, info);
            buffer.append(')');
        }else {
            IfNull._nvl_v_0(context, leftOperand, buffer, info);
        }
        buffer.append(" ");
        buffer.append(sign());
        buffer.append(" ");
        if (needRightBracket()) {
            buffer.append('(');
            IfNull._nvl_v_0(context, rightOperand, buffer, info);
            buffer.append(')');
        }else {
            IfNull._nvl_v_0(context, rightOperand, buffer, info);
        }
    }

    /**
     * Answers -1 in place of a SyntaxException so a type error does not stop SQL output.
     */
    private int getTypeSafely(IContext context) {
        try {
            return this.getType(context);
        }catch(SyntaxException e) {
            // 无法确定参数的类型
            return -1;
        }
    }

}
