/*
 * Implements logical AND over two child nodes. getType accepts the codes 0, 1, 3 and 10 on both
 * sides in any pairing, and every such pairing gives 1. evaluate reads both operand values first,
 * then converts each to a boolean: a type-1 value is cast to Boolean, and any other value is a
 * Number that counts as true when nonzero. optimize folds the node when a side is static.
 * interpret writes Excel's function form itself, sends JavaScript to toJavaScript, and leaves
 * other languages to BinaryOperator's infix printing with "AND" between the operands.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 逻辑与运算
 * 
 */
public final class And extends BinaryOperator implements IASTNode, IOperator {

    private static final long serialVersionUID = 2511902572153406827L;

    public And(final Token t, final IASTNode left, final IASTNode right) {
        super(t, left, right);
    }

    public And(final Token t) {
        super(t);
    }

    public And() {
        super(null);
    }

    @Override
    public String sign() {
        return "AND";
    }

    @Override
    public int level() {
        // Compared with other operators' levels by BinaryOperator's bracket rules; being above
        // Divide's 4 means an AND under a Divide is bracketed in infix output.
        return 8;
    }

    @Override
    protected int getType(final IContext context, final int leftType, final int rightType) throws SyntaxException {
    	// A right code outside 0, 1, 3 and 10 throws a type mismatch, and a left code outside them
    	// throws a left-operand error. For example, (3, 11) reports a mismatch while (11, 3)
    	// reports the left operand.
    	switch (leftType) {
		case 0: {
			switch (rightType) {
			case 0:
			case 1:
			case 3:
			case 10:
				return 1;
			default:
		    	throw new SyntaxException(token,"操作数类型不匹配！");
			}
		}
		case 1: {
			switch (rightType) {
			case 0:
			case 1:
			case 3:
			case 10:
				return 1;
			default:
		    	throw new SyntaxException(token,"操作数类型不匹配！");
			}
		}
		case 3:
		case 10:{
			switch (rightType) {
			case 0:
			case 1:
			case 3:
			case 10:
				return 1;
			default:
		    	throw new SyntaxException(token,"操作数类型不匹配！");
			}
		}
		default:
	    	throw new SyntaxException(token,"左操作数类型错误！");
		}
    }

    @Override
    public Object evaluate(final IContext context) throws SyntaxException {
        // Both values are fetched before any conversion, so a null on either side yields null even
        // when the other side would give false. For example, false AND null returns null, not
        // false.
        final Object leftValue = this.leftOperand.evaluate(context);
        if (leftValue == null) {
            return null;
        }
        final Object rightValue = this.rightOperand.evaluate(context);
        if (rightValue == null) {
            return null;
        }
        // A static type of 0 falls back to the type of the runtime value; if that is also 0, the
        // value cannot be converted and evaluation fails.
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
        // A number is true when its double value is nonzero, so 0.5 gives true and 0 gives false.
        final boolean left =
            (leftType == 1) ? ((Boolean) leftValue).booleanValue() : (((Number) leftValue)
                .doubleValue() != 0);
        // Only the right side's conversion is skipped here, because the right operand was already
        // evaluated above.
        if (!left) {
            return Boolean.FALSE;
        }
        final boolean right =
            (rightType == 1) ? ((Boolean) rightValue).booleanValue() : (((Number) rightValue)
                .doubleValue() != 0);
        return (right ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public IASTNode optimize(final IContext context, final int level) throws SyntaxException {
        // Children are optimized first by the superclass. Folding happens only at level 2 or
        // above, and only while the result is still an And.
        final IASTNode opt = super.optimize(context, level);
        if ((level >= 2) && (opt instanceof And)) {
            final And and = (And) opt;
            // A static left side is tried first. A constant that judges false (null included)
            // folds the whole node to false; otherwise the node is replaced by the other child.
            if (and.getChild(0).isStatic(context)) { // 若左值为静态值
                if (!and.getChild(0).judge(context)) {
                    return DataNode.valueOf(false); // 0 AND a ==> 0
                } else {
                    return and.getChild(1); // 1 AND a ==> a
                }
            } else if (and.getChild(1).isStatic(context)) { // 若右值为静态值
                if (!and.getChild(1).judge(context)) {
                    return DataNode.valueOf(false); // a AND 0 ==> 0
                } else {
                    return and.getChild(0); // a AND 1 ==> a
                }
            }
        }
        return opt;
    }

    @Override
    public void interpret(final IContext context, final StringBuilder buffer, final Language lang, final Object info)
        throws InterpretException {
        // Excel gets AND(a, b) instead of the infix "a AND b" that the base class would write.
        if (lang == Language.EXCEL) {
            this.toExcel(context, buffer, info);
        } else {
            super.interpret(context, buffer, lang, info);
        }
    }

    @Override
    protected void toExcel(final IContext context, final StringBuilder buffer, final Object info)
        throws InterpretException {
        buffer.append("AND(");
        this.leftOperand.interpret(context, buffer, Language.EXCEL, info);
        buffer.append(", ");
        this.rightOperand.interpret(context, buffer, Language.EXCEL, info);
        buffer.append(')');
    }

    /**
     * 翻译为JavaScript
     * 
     * @param context
     * @param buffer
     * @param info
     * @throws InterpretException
     */
    @Override
    protected void toJavaScript(final IContext context, final StringBuilder buffer, final ScriptInfo info)
        throws InterpretException {
        // An AndOperator variable is declared before the children write their code. Each child's
        // variable name is read through getCurrentName right after that child is interpreted. A
        // missing operand leaves its name null, which StringBuilder appends as the text null.
        String opParam = info.getNodeName(this.getClass());
        buffer.append("var ").append(opParam).append(" = new AndOperator();");
        String leftParam = null;
        String rightParam = null;
        if (this.leftOperand != null) {
            this.leftOperand.interpret(context, buffer, Language.JavaScript, info);
            leftParam = info.getCurrentName();
        }
        if (this.rightOperand != null) {
            this.rightOperand.interpret(context, buffer, Language.JavaScript, info);
            rightParam = info.getCurrentName();
        }
        // The final OperatorNode variable links the operator variable with the two child
        // variables; its name is fetched after the children, so it is the last name produced.
        String curParam = info.getNodeName(this.getClass());
        buffer.append("var ").append(curParam).append(" = new OperatorNode(").append(opParam).append(",")
            .append(leftParam).append(",").append(rightParam).append(");");
    }
}
