/*
 * Implements the logical NOT node: it checks its single operand's type, evaluates it, and renders
 * it for Excel and JavaScript. getType accepts operand types 0, 1, 3 and 10 and always reports 1.
 * evaluate computes the operand first, passes null through unchanged, and then branches on the
 * operand's declared type: booleans are flipped and numbers are tested against zero. interpret
 * sends Excel output to the NOT(expr) function form and every other language to the superclass.
 * The sign and precedence both come from Operator.NOT.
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
 * "NOT"逻辑非运算符。
 * 语法：NOT(expr)
 * 语义：对表达式expr返回的逻辑结果取反，例如：
 * <ul>
 * <li>NOT(TRUE)返回FALSE</li>
 * <li>NOT(FALSE)返回TRUE</li>
 * </ul>
 */
public final class Not extends UnaryOperator implements IASTNode, IOperator {
	private static final long serialVersionUID = 4477227996265760568L;
	
	/**
	 * 语法构造函数。
	 * 用指定的运算符(token)、运算数表达式(operand)构造一个“非”操作节点。
     * @param token：运算符对象
     * @param operand：节点的运算数表达式
	 */
	public Not(Token token, IASTNode operand) {
		super(token, operand);
	}
	
	public Not(Token token) {
		super(token);
	}
	
	/**
	 * RPN字节码构造函数。供字节码解析时，创建运算符nil节点用。
	 */
	public Not() {
		// The token is null here, so any SyntaxException that getType or evaluate later builds
		// from this.token carries a null token.
		super(null);
	}
	
	@Override
	public String sign() {
		return Operator.NOT.sign();
	}

	@Override
	public int level() {
		return Operator.NOT.level();
	}

	@Override
	public boolean hasPrevOperand() {
		// NOT is a prefix operator: it takes no operand before the sign and exactly one after it.
		return false;
	}

	@Override
	public boolean hasSuccOperand() {
		return true;
	}

	/**
	 * 计算“非”节点返回值的数据类型。
	 */
	@Override
	public int getType(IContext context) throws SyntaxException {
		// Type 0 is the dynamic type and is accepted without further checking; the real value is
		// only inspected in evaluate.
		switch (this.operand.getType(context)) {
			case 0		: //忽略任意类型，直接返回逻辑型
			case 1		:
			case 3      : 
			case 10 : 
				return 1;
			default :
				throw new SyntaxException(this.token, "运算数类型不匹配，仅能对布尔类型进行操作！");
		}
	}

	/**
	 * 计算“非”节点运算数表达式的值并对其逻辑结果取反。
	 * <p>
	 * “非”节点的运算数表达式的逻辑结果为：
	 * </p>
	 * <ol>
	 * <li>逻辑型值本身。</li>
	 * <li>数值型值，如果为0，逻辑值为FALSE，否则为TRUE。</li>
	 * </ol>
	 * @throws SyntaxException
	 *             运算数表达式的数据类型不是逻辑型或数值型
	 */
	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		Object value = this.operand.evaluate(context); //计算运算数表达式的值
		// A null operand value yields null, not TRUE or FALSE, so NOT(null) stays null.
		if (value == null) return null;
		
		// The branch uses the operand's declared type again, not the runtime class of value.
		switch (this.operand.getType(context)) {
			case 0		: //动态类型，直接转型用
				// For the dynamic type only a Boolean value is accepted at run time; a numeric
				// value here throws even though getType let type 0 through.
				if (value instanceof Boolean) {
					return (boolean) value ? Boolean.FALSE : Boolean.TRUE; 
				} else {
					throw new SyntaxException(this.token, "运算数类型不匹配，仅能对布尔类型进行操作！");
				}
			case 1		: //对逻辑型取反：原TRUE为FALSE,原FALSE为TRUE
				return (boolean) value ? Boolean.FALSE : Boolean.TRUE; 
			case 3       :
			case 10 : //对数值型：0则返回TRUE，非0返回FALSE
				// The value is compared as a double, so 0 and 0.0 give TRUE while 2.5 gives FALSE.
				return ((Number) value).doubleValue() == 0 ? Boolean.TRUE : Boolean.FALSE; 
			default :
				throw new SyntaxException(this.token, "运算数类型不匹配，仅能对布尔类型进行操作！");
		}
	}

	@Override
	public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
		// Excel has no NOT operator, only the NOT(expr) function.
		if (lang == Language.EXCEL) {
			toExcel(context, buffer, info);
		} else {
			super.interpret(context, buffer, lang, info);
		}
	}

	@Override
	protected void toExcel(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		//NOT(expr)
		buffer.append("NOT(");      
		// The operand writes its own Excel text straight into the same buffer, so an operand
		// rendered as X becomes NOT(X).
		this.operand.interpret(context, buffer, Language.EXCEL, info);
		buffer.append(')');
	}
	
	@Override
	protected void toJavaScript(IContext context, StringBuilder buffer, ScriptInfo info) throws InterpretException {
		String opName = info.getNodeName(this.getClass()), lhs = null, rhs = null;
		
		//声明变量：var {opName} = new NotOperator();
		buffer.append("var ").append(opName).append(" = new NotOperator();");
		
		if (this.operand != null) {
			// The operand emits its own declarations before this node's OperatorNode line, and
			// getCurrentName then returns the variable it just declared, which is used as lhs.
			this.operand.interpret(context, buffer, Language.JavaScript, info);
			lhs = info.getCurrentName();
		}
		
		String nodeName = info.getNodeName(this.getClass());
		
		//var {nodeName} = new OperatorNode({opName},{lhs},{rhs});
		buffer.append("var ").append(nodeName).append(" = new OperatorNode(").append(opName).append(",").append(lhs).append(",").append(rhs).append(");");
	}
}
