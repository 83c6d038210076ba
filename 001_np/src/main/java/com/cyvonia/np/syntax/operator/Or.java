/*
 * Logical OR node of the expression tree. getType accepts types 0, 1, 3 or 10 on either side and
 * always yields 1, the type that evaluate casts to Boolean. evaluate resolves each operand's type
 * from its runtime value when the static type is 0, and reads a Number as true when it is nonzero.
 * optimize folds constant operands once the children are optimized. interpret writes Excel as
 * OR(a,b), builds JavaScript from OrOperator and OperatorNode variables, and hands other languages
 * to the superclass.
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
 * 实现逻辑或运算
 */
public final class Or extends BinaryOperator implements IASTNode, IOperator {

	private static final long serialVersionUID = 1823495268451597059L;

	public Or(Token token, IASTNode leftOperand, IASTNode rightOperand) {
		super(token, leftOperand, rightOperand);
	}

	public Or(Token token) {
		super(token);
	}

	public Or() {
		super(null);
	}

	@Override
	public String sign() {
		return "OR";
	}

	@Override
	public int level() {
		return 9;
	}

	@Override
	protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
		// The three accepted left types share one right-side rule: any pair drawn from 0, 1, 3 and
		// 10 returns 1, for example 3 with 10. Any other right type throws a mismatch error, and
		// any other left type throws a left-operand error.
		switch (leftType) {
		case 1:
			switch (rightType) {
			case 1:
			case 0:
			case 3:
			case 10:
				return 1;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 0:
			switch (rightType) {
			case 1:
			case 0:
			case 3:
			case 10:
				return 1;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 3:
		case 10:
			switch (rightType) {
			case 1:
			case 0:
			case 3:
			case 10:
				return 1;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		default:
			throw new SyntaxException(this.token, "左操作数类型错误！");
		}
	}

	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		// A null side never produces FALSE: the other side is judged alone and gives TRUE or null,
		// so null OR 0 yields null and null OR 1 yields TRUE.
		Object left = leftOperand.evaluate(context);
		if (null == left) {
			return rightOperand.judge(context) ? Boolean.TRUE : null;
		}
		// The right operand is evaluated before the left value's truth is tested, so its
		// evaluation runs even when the left side turns out true.
		Object right = rightOperand.evaluate(context);
		if (right == null) {
			return leftOperand.judge(context) ? Boolean.TRUE : null;
		}
		// A static type of 0 is replaced by the runtime value's type; if that is still 0 the value
		// cannot be cast below, so evaluation stops with an error.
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

		boolean leftValue;
		if (leftType == 1) {
			leftValue = (Boolean) left;
		} else {
			// Any type other than 1 is cast to Number, and every nonzero double is true: 0.5 gives
			// true, while 0 and -0.0 give false because -0.0 != 0.0 is false.
			leftValue = (((Number) left).doubleValue() != 0.0);
		}

		// Returning here skips the right-side cast, so a true left side succeeds whatever the
		// right value's class is.
		if (leftValue) {
			return Boolean.TRUE;
		}

		boolean rightValue;
		if (rightType == 1) {
			rightValue = (Boolean) right;
		} else {
			rightValue = (((Number) right).doubleValue() != 0.0);
		}

		return (rightValue ? Boolean.TRUE : Boolean.FALSE);
	}

	@Override
	public IASTNode optimize(IContext context, int level) throws SyntaxException {
		IASTNode node = super.optimize(context, level);
		// Folding needs level 2 or higher and a node that is still an Or after its children are
		// optimized. The left child is checked first. A constant child that judges false (null
		// included) is dropped, leaving the other child. A true constant folds the whole node to a
		// literal true.
		if (level >= 2 && node instanceof Or) {
			Or or = (Or) node;
			if (or.getChild(0).isStatic(context)) {
				if (!or.getChild(0).judge(context)) {
					return or.getChild(1);
				} else {
					return DataNode.valueOf(true);
				}
			} else if (or.getChild(1).isStatic(context)) {
				if (!or.getChild(1).judge(context)) {
					return or.getChild(0);
				} else {
					return DataNode.valueOf(true);
				}
			}
		}
		return node;
	}

	@Override
	public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
		if (lang == Language.EXCEL) {
			toExcel(context, buffer, info);
		} else {
			super.interpret(context, buffer, lang, info);
		}
	}

	@Override
	protected void toExcel(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		// a OR b becomes OR(a,b), with each operand rendered by its own Excel interpretation.
		buffer.append("OR(");
		leftOperand.interpret(context, buffer, Language.EXCEL, info);
		buffer.append(',');
		rightOperand.interpret(context, buffer, Language.EXCEL, info);
		buffer.append(')');
	}

	@Override
	protected void toJavaScript(IContext context, StringBuilder buffer, ScriptInfo info) throws InterpretException {
		// This first name holds the OrOperator instance; the second, taken after both operands are
		// written, names the OperatorNode that joins it to the operands' variables.
		String opName = info.getNodeName(this.getClass());
		buffer.append("var ").append(opName).append(" = new OrOperator();");

		String leftParam = null, rightParam = null;
		if (leftOperand != null) {
			leftOperand.interpret(context, buffer, Language.JavaScript, info);
			// getCurrentName after an operand's interpretation supplies that operand's variable; a
			// missing operand leaves null, which StringBuilder appends as the text "null".
			leftParam = info.getCurrentName();
		}

		if (rightOperand != null) {
			rightOperand.interpret(context, buffer, Language.JavaScript, info);
			rightParam = info.getCurrentName();
		}

		String nodeName = info.getNodeName(this.getClass());
		buffer.append("var ").append(nodeName).append(" = new OperatorNode(").append(opName).append(",").append(leftParam)
				.append(",").append(rightParam).append(");");
	}
}
