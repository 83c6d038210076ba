/*
 * Abstract base for syntax-tree operator nodes with three operands, kept in operand0 to operand2
 * and reached by index 0 to 2 through getChild and setChild; subclasses supply the sign, level,
 * type and evaluation. isStatic treats the first operand as a Boolean condition and, when that
 * condition is static, checks only the branch it selects. validate requires the first two
 * operands, while the third may be null. toJavaScript interprets the operands in order 0, 1, 2 and
 * reads info.getCurrentName() right after each, so that order must be kept.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 三元操作抽象类。
 */
public abstract class TernaryOperator extends OperatorNode implements IASTNode, IOperator {

	private static final long serialVersionUID = 4533307645100673522L;

	/**
	 * 第1个运算数。
	 */
	protected IASTNode operand0;

	/**
	 * 第2个运算数。
	 */
	protected IASTNode operand1;

	/**
	 * 第3个运算数。
	 */
	protected IASTNode operand2;

	/**
	 * 构造三元操作对象。
	 * 
	 * @param token
	 *            操作符标识。
	 * @param operand0
	 *            第1个运算数。
	 * @param operand1
	 *            第2个运算数。
	 * @param operand2
	 *            第3个运算数。
	 */
	public TernaryOperator(Token token, IASTNode operand0, IASTNode operand1, IASTNode operand2) {
		// Operands go through setChild, so the index-to-field mapping lives in one place.
		super(token);
		setChild(0, operand0);
		setChild(1, operand1);
		setChild(2, operand2);
	}

	/**
	 * 构造三元操作对象。
	 * 
	 * @param token
	 *            操作符标识。
	 */
	public TernaryOperator(Token token) {
		super(token);
	}

	/**
	 * 返回操作符的标识。
	 * 
	 * @return 返回操作符的字符串表现。
	 */
	@Override
	public abstract String sign();

	/**
	 * 返回操作符的级别。
	 * 
	 * @return 返回操作符的级别。
	 */
	@Override
	public abstract int level();

	/**
	 * 返回三元操作的数据类型。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回三元操作的数据类型。
	 * @throws SyntaxException
	 *             运算数类型不匹配。
	 */
	@Override
	public abstract int getType(IContext context) throws SyntaxException;

	/**
	 * 三元操作求值。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回三元操作的结果。
	 * @throws SyntaxException
	 *             解析错误。
	 */
	@Override
	public abstract Object evaluate(IContext context) throws SyntaxException;

	/**
	 * 三元运算子节点数量。
	 * 
	 * @return 返回运算子节点数量（总是3）。
	 */
	@Override
	public int childrenSize() {
		return 3;
	}

	/**
	 * 访问指定的子节点。
	 * 
	 * @param index
	 *            指定的位置索引。
	 * @return 返回指定的子节点对象。
	 * @throws IndexOutOfBoundsException
	 *             指定的子节点索引越界。
	 */
	@Override
	public IASTNode getChild(int index) {
		switch (index) {
		case 0:
			return operand0;
		case 1:
			return operand1;
		case 2:
			return operand2;
		default:
			throw new IndexOutOfBoundsException(Integer.toString(index));
		}
	}

	/**
	 * 设置指定的子节点。
	 * 
	 * @param index
	 *            指定的索引位置。
	 * @param node
	 *            设置的子节点对象。
	 * @throws IndexOutOfBoundsException
	 *             指定的子节点索引越界。
	 */
	@Override
	public void setChild(int index, IASTNode node) {
		switch (index) {
		case 0:
			operand0 = node;
			break;
		case 1:
			operand1 = node;
			break;
		case 2:
			operand2 = node;
			break;
		default:
			throw new IndexOutOfBoundsException(Integer.toString(index));
		}
	}

	/**
	 * 静态性判断表达式的求值是否静态。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 如果求值静态返回<code>true</code>，否则返回<code>false</code>。
	 * @see com.cyvonia.np.syntax.ast.IASTNode
	 */
	@Override
	public boolean isStatic(IContext context) {
		// A non-static condition means the branch cannot be chosen ahead of time, so the whole
		// operation is non-static.
		if (!operand0.isStatic(context))
			return false;
		Boolean value;
		try {
			// The condition is expected to yield a Boolean or null; an evaluation failure is
			// reported as non-static instead of being thrown.
			value = (Boolean) operand0.evaluate(context);
		} catch (SyntaxException ex) {
			return false;
		}
		// A true condition checks only operand1. A false or null condition checks operand2, and a
		// missing operand2 counts as static.
		if (value != null && value) {
			return operand1.isStatic(context);
		} else {
			return (operand2 == null) || operand2.isStatic(context);
		}
	}

	/**
	 * 三元操作逻辑验证。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回验证结果。
	 * @throws SyntaxException
	 *             缺少条件表达式或运算数表达式。
	 */
	@Override
	public int validate(IContext context) throws SyntaxException {
		// operand2 is not checked here, so a node with only a condition and one operand passes
		// this step.
		if (operand0 == null)
			throw new SyntaxException(token, "运算符缺少条件表达式！");
		if (operand1 == null)
			throw new SyntaxException(token, "运算符缺少运算数表达式！");
		return super.validate(context);
	}

	/**
	 * 三元操作字符串化。
	 * 
	 * @param buffer
	 *            字符缓冲。
	 */
	@Override
	public void toString(StringBuilder buffer) {
		// The output has the form (sign,a,b,c), and a null operand leaves its slot empty. For
		// example, with operand2 null the text ends in ",)".
		buffer.append('(').append(sign()).append(',');
		if (operand0 != null)
			operand0.toString(buffer);
		buffer.append(',');
		if (operand1 != null)
			operand1.toString(buffer);
		buffer.append(',');
		if (operand2 != null)
			operand2.toString(buffer);
		buffer.append(')');
	}

	/**
	 * 三元操作转化为JavaScript脚本。
	 */
    @Override
    protected void toJavaScript(IContext context, StringBuilder buffer, ScriptInfo info) throws InterpretException {
        String opName = info.getNodeName(getClass());
        buffer.append("var ").append(opName).append(" = new ").append(getClass().getSimpleName()).append("();");
        String param1 = null;
        String param2 = null;
        String param3 = null;
        if (this.operand0 != null) {
            // The ifNode flag is on only while the condition is interpreted and is cleared before
            // the other operands.
            info.setIfNode(true);
            this.operand0.interpret(context, buffer, Language.JavaScript, info);
            param1 = info.getCurrentName();
            info.setIfNode(false);
        }
        // The calc flag is captured after the condition and restored before operand2, so a change
        // made while interpreting operand1 does not carry over into operand2.
        boolean isCalc = info.isCalc();
        if (this.operand1 != null) {
            this.operand1.interpret(context, buffer, Language.JavaScript, info);
            param2 = info.getCurrentName();
        }
        if (this.operand2 != null) {
            info.setCalc(isCalc);
            this.operand2.interpret(context, buffer, Language.JavaScript, info);
            param3 = info.getCurrentName();
        }
        String nodeName = info.getNodeName(this.getClass());
        // A missing operand leaves its param null, and StringBuilder appends the text "null" in
        // that argument position.
        buffer.append("var ").append(nodeName).append(" = new TernaryOperatorNode(").append(opName).append(",").append(param1).append(",").append(param2).append(",").append(param3).append(");");
    }
}
