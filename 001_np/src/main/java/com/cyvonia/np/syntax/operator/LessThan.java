/*
 * Implements the less-than operator node: getType validates the operand type pair at parse time,
 * and evaluate compares the two runtime values. evaluate evaluates both sides first, replaces any
 * static type 0 with the runtime type, and then dispatches on the pair. Every branch calls
 * DataType.compare and returns TRUE only for a negative result. There is no interpret override, so
 * rendering is inherited from BinaryOperator.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

/**
 * 代表语法树中小于运算符的节点
 * @see IOperator
 * @see BinaryOperator
 */
public final class LessThan extends BinaryOperator implements IASTNode, IOperator {

    private static final long serialVersionUID = 2581618184031516557L;
    
    public LessThan(final Token token, final IASTNode leftOperand, final IASTNode rightOperand) {
        super(token, leftOperand, rightOperand);
    }

    public LessThan(final Token token) {
        super(token);
    }
    
    public LessThan() {
        super(null);
    }

    /**
     * @see IOperator#sign()
     */
    public final String sign() {
        return "<";
    }

    /**
     * @see IOperator#level()
     */
    public final int level() {
        // Same precedence as In.
        return 6;
    }
    
    /**
     * @see BinaryOperator#getType(IContext, int, int)
     */
    @Override
    protected int getType(final IContext context, final int leftType, final int rightType) throws SyntaxException {
        /* 左操作数可以为0（Null或undefined类型） */
        switch (leftType) {
        // A left type 0 accepts types 0, 1, 2, 3, 6 and 10 on the right, since the real type is
        // known only at evaluation; 11 gets the right-operand error, and any other type gets the
        // mismatch error.
        case 0 :
            switch (rightType) {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
            case 6 :
            case 10 :
                return 1;
            case 11 :
                throw new SyntaxException(this.token, "\u53f3\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        // Types 1, 2 and 6 each pair only with themselves or with 0.
        case 1 :
            switch (rightType) {
            case 0 :
            case 1 :
                return 1;
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        // Types 3 and 10 pair with each other or with 0, mirroring the mixed Number/BigDecimal
        // comparisons in evaluate.
        case 3 :
        case 10 :
            switch (rightType) {
            case 0 :
            case 3 :
            case 10 :
                return 1;
            // Right types 1 and 11 get the right-operand error; any other unlisted type gets the
            // mismatch error.
            case 1 :
            case 11 :
                throw new SyntaxException(this.token, "\u53f3\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        case 2 :
            switch (rightType) {
            case 0 :
            case 2 :
                return 1;
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        case 6 :
            switch (rightType) {
            case 0 :
            case 6 :
                return 1;
            case 1 :
            case 11 :
                throw new SyntaxException(this.token, "\u53f3\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        // Any left type outside 0, 1, 2, 3, 6 and 10 fails.
        default :
            throw new SyntaxException(this.token, "\u5de6\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
        }
    }
    
    /**
     * @see IASTNode#evaluate(IContext)
     */
    @Override
    public Object evaluate(final IContext context) throws SyntaxException {
        /* 依次求得左右操作数 */
        final Object left = this.leftOperand.evaluate(context);
        // Both sides are evaluated before any type check, so a null on either side reaches
        // DataType.compare instead of short-circuiting as it does in In.
        final Object right = this.rightOperand.evaluate(context);
        /* 求得左右操作数的类型 */
        int leftType = leftOperand.getType(context);
        /* 编译期类型未知时按实际值确定类型 */
        if (leftType == 0) {
            // Only a static type 0 is resolved from the value; a value that typeOf still reports
            // as 0 raises an error.
            leftType = DataType.typeOf(left);
            if (leftType == 0) {
                throw new SyntaxException(this.token, "\u65e0\u6cd5\u786e\u5b9a\u7684\u6570\u636e\u7c7b\u578b\uff01");
            }
        }
        int rightType = this.rightOperand.getType(context);
        if (rightType == 0) {
            rightType = DataType.typeOf(right);
            if (rightType == 0) {
                throw new SyntaxException(this.token, "\u65e0\u6cd5\u786e\u5b9a\u7684\u6570\u636e\u7c7b\u578b\uff01");
            }
        }
        /* 根据类型进行做判定 */
        // Every type compares through DataType.compare, where a null value ranks below any value.
        switch (leftType) {
        case 1 :
            switch (rightType) {
            case 1 :
                // Type 1 uses the DataType.compare overload keyed by a type code, as types 2 and 6
                // do.
                if (DataType.compare(1, left, right) < 0)
                    return Boolean.TRUE;
                else
                    return Boolean.FALSE;
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        case 3 :
            switch (rightType) {
            case 3 :
                // Mixed numeric pairs pick the compare overload from their Java types and compare
                // at getNumScale(); equal values give FALSE.
                return DataType.compare((Number) left, (Number) right, getNumScale()) < 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10 :
                return DataType.compare((Number) left, (BigDecimal) right, getNumScale()) < 0 ? Boolean.TRUE : Boolean.FALSE;
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        case 10 :
            switch (rightType) {
            case 3 :
                return DataType.compare((BigDecimal) left, (Number) right, getNumScale()) < 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10 :
                return DataType.compare((BigDecimal) left, (BigDecimal) right, getNumScale()) < 0 ? Boolean.TRUE : Boolean.FALSE;
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        case 2 :
            switch (rightType) {
            case 2 :
                // Dates compare the instants in milliseconds, not the fields or time
                // zones.
                return DataType.compare(2, left, right) < 0 ? Boolean.TRUE : Boolean.FALSE;
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        case 6 :
            switch (rightType) {
            case 6 :
                // Strings compare through DataType.compare with type code 6, not through
                // String.compareTo as In does.
                return DataType.compare(6, left, right) < 0 ? Boolean.TRUE : Boolean.FALSE;
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        default :
            throw new SyntaxException(this.token, "\u5de6\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
        }
    }

}
