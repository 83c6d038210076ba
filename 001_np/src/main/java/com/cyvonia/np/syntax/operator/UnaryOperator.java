package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 一元操作抽象类。
 */
public abstract class UnaryOperator extends OperatorNode implements IASTNode, IOperator {

	private static final long serialVersionUID = 1302876161881809008L;

	/**
	 * 运算数表达式。
	 */
	protected IASTNode operand;

	/**
	 * 构造一元操作对象。
	 * 
	 * @param token
	 *            操作符。
	 * @param operand
	 *            运算数。
	 */
	public UnaryOperator(Token token, IASTNode operand) {
		super(token);
		// The operand is assigned through setChild at index 0, the only valid index.
		setChild(0, operand);
	}

	/**
	 * 构造一元操作对象。
	 * 
	 * @param token
	 *            操作符。
	 */
	public UnaryOperator(Token token) {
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
	 * 返回一元操作数的数据类型。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回一元操作数的数据类型。
	 * @throws SyntaxException
	 *             运算数类型不匹配。
	 */
	@Override
	public int getType(IContext context) throws SyntaxException {
		// The operand's type is passed through unchanged. Subclasses such as Positive narrow it.
		return operand.getType(context);
	}

	/**
	 * 一元操作求值。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回一元操作的结果。
	 * @throws SyntaxException
	 *             解析错误。
	 */
	@Override
	public abstract Object evaluate(IContext context) throws SyntaxException;

	/**
	 * 一元运算子节点数量。
	 * 
	 * @return 返回运算子节点数量（总是1）。
	 */
	@Override
	public int childrenSize() {
		return 1;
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
		if (index != 0)
			throw new IndexOutOfBoundsException(Integer.toString(index));
		return operand;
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
		if (index != 0)
			throw new IndexOutOfBoundsException(Integer.toString(index));
		operand = node;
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
		// This delegates to the operand, so the operand must be set before isStatic or support is
		// called.
		return operand.isStatic(context);
	}

	/**
	 * 返回一元运算是否支持指定的解释语言。
	 * 
	 * @param lang
	 *            指定的目标解释语言。
	 * 
	 * @return 运算数表达式支持解释语言时返回<code>true</code>
	 *         ，否则返回<code>false</code>。
	 */
	@Override
	public boolean support(Language lang) {
		return operand.support(lang);
	}

	/**
	 * 一元操作解释。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @param buffer
	 *            字符缓冲。
	 * @param lang
	 *            解释语言。
	 * @param info
	 *            解释信息。
	 * @throws InterpretException
	 *             解释错误。
	 */
	@Override
	public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
	    // JavaScript output is built by toJavaScript and skips the textual form below.
	    if (lang == Language.JavaScript) {
	        this.toJavaScript(context, buffer, (ScriptInfo) info);
	        return;
	    }
		// The textual form is sign, a space, then the operand, e.g. "+ x".
		buffer.append(sign());
		buffer.append(" ");
		// Brackets go around an operator operand whose level is at least this operator's level.
		// Operands that are not operators are never bracketed.
		boolean needBracket = (operand instanceof IOperator) && ((IOperator) operand).level() >= level();
		if (needBracket)
			buffer.append('(');
		operand.interpret(context, buffer, lang, info);
		if (needBracket)
			buffer.append(')');
	}

	/**
	 * 一元操作逻辑验证。
	 * 
	 * @param context
	 *            解析上下文环境。
	 * @return 返回本运算的结果类型。
	 * @throws SyntaxException
	 *             逻辑错误。
	 */
	@Override
	public int validate(IContext context) throws SyntaxException {
		// A missing operand is reported as a missing right operand, because the operand follows
		// the sign.
		if (operand == null)
			throw new SyntaxException(token, "运算符缺少右运算数！");
		operand.validate(context);
		return getType(context);
	}

	/**
	 * 一元操作字符串化。
	 * 
	 * @param buffer
	 *            字符缓冲。
	 */
	@Override
	public void toString(StringBuilder buffer) {
		// The form is "(sign,operand)", e.g. "(+,x)", or "(+,)" when the operand is missing.
		buffer.append('(').append(sign()).append(',');
		if (operand != null)
			operand.toString(buffer);
		buffer.append(')');
	}

	/**
	 * 一元操作转化为JavaScript脚本，右参数始终为空。
	 */
    @Override
    protected void toJavaScript(IContext context, StringBuilder buffer, ScriptInfo info) throws InterpretException {
        // The operator variable is named before the operand is written, so it takes its name
        // first.
        String opName = info.getNodeName(this.getClass());
        buffer.append("var ").append(opName).append(" = new ").append(this.getClass().getSimpleName()).append("();");
        String leftParam = null;
        // The operand fills the left slot. The right slot is always null and is written as the
        // text null.
        String rightParam = null;
        if (this.operand != null) {
            this.operand.interpret(context, buffer, Language.JavaScript, info);
            leftParam = info.getCurrentName();
        }
        String nodeName = info.getNodeName(this.getClass());
        buffer.append("var ").append(nodeName).append(" = new OperatorNode(").append(opName).append(",").append(leftParam).append(",").append(rightParam).append(");");
    }
}
