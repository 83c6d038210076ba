/*
 * Joins two operands as text under the deprecated & operator: each value is formatted by
 * Plus.formatASTNode and the two strings are concatenated. getType returns 6 for any operand
 * codes, so this operator never raises a type mismatch.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 字符连接运算符（已废弃）
 */
@Deprecated
public class Link extends BinaryOperator
    implements IASTNode, IOperator {

    private static final long serialVersionUID = -2358297835057572807L;

    public Link(Token token, IASTNode leftOperand, IASTNode rightOperand) {
        super(token, leftOperand, rightOperand);
    }

    public Link(Token token) {
        super(token);
    }

    public Link() {
        super(null);
    }
    
    @Override
    public String sign() {
        return "&";
    }

    @Override
    public int level() {
        return 5;
    }

    @Override
    protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
        return 6;
    }

    @Override
    public Object evaluate(IContext context) throws SyntaxException {
        Object left = leftOperand.evaluate(context);
        Object right = rightOperand.evaluate(context);
        String lValue = Plus.formatASTNode(context, leftOperand, left, 0);
        String rValue = Plus.formatASTNode(context, rightOperand, right, 0);
        // A null formatted side is dropped and the other is returned alone, so it never becomes
        // the text "null"; when both are null the result is null.
        if (lValue == null) {
            return rValue;
        }else if (rValue == null) {
            return lValue;
        }else {
            return lValue + rValue;
        }
    }

}
