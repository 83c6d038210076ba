/*
 * Tests whether the left string matches the right-hand pattern, built as a Wildcard with % and _
 * as its two wildcard characters. The result is Boolean.TRUE or Boolean.FALSE, or null when either
 * operand is null. getType accepts only a left code of 6 or 0 with a right code of 6 and reports
 * 1, and evaluate repeats the 6-and-6 check on the resolved codes. Excel is refused in support,
 * and toExcel throws.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.patterns.Wildcard;

public final class Like extends BinaryOperator
    implements IASTNode, IOperator {

    private static final long serialVersionUID = -7991158152624261627L;

    public Like(Token token, IASTNode leftOperand, IASTNode rightOperand) {
        super(token, leftOperand, rightOperand);
    }

    public Like(Token token) {
        super(token);
    }

    public Like() {
        super(null);
    }
    
    @Override
    public String sign() {
        return "LIKE";
    }

    @Override
    public int level() {
        return 6;
    }
    
    @Override
    protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
        switch (leftType) {
        case 6: 
        case 0:
            // A left of 0 may still resolve to 6 at run time, but the pattern side must be 6
            // statically, so a right of 0 fails here.
            switch (rightType) {
            case 6: 
                return 1;
            default:
                throw new SyntaxException(token, "操作数类型不匹配！");
            }
        default:
            throw new SyntaxException(token, "左操作数类型错误！");
        }
    }

    @Override
    public Object evaluate(IContext context) throws SyntaxException {
    	Object left = leftOperand.evaluate(context);
    	// A null left returns null before the right operand is evaluated at all.
    	if (left == null) {
    		return null;
    	}
        Object right = rightOperand.evaluate(context);
        if (right == null) {
        	return null;
        }
        int leftType = leftOperand.getType(context);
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
        // Any resolved pair other than 6 and 6 gets the left-operand message, even when only the
        // right side is wrong.
        if (leftType != 6 || rightType != 6) {
        	throw new SyntaxException(token, "左操作数类型错误！");
        }
        // A new Wildcard is built from the pattern on every evaluation.
        Wildcard w = new Wildcard((String)right, '%', '_');
        return w.match((String)left) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean support(Language lang) {
    	if (lang == Language.EXCEL) {
    		// Excel中没有Like运算符
    		return false;
    	}
        return super.support(lang);
    }

    @Override
    protected void toExcel(IContext context, StringBuilder buffer, Object info) throws InterpretException {
    	throw new UnsupportedOperationException();
    }    

}
