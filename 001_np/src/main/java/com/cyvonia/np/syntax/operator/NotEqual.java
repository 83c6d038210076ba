/*
 * Implements the "<>" operator node: it type-checks both operands, evaluates inequality, and
 * translates comparisons with NULL into SQL IS NOT NULL tests. getType holds a fixed table of
 * compatible left and right type pairs. evaluate first applies string-null rules, then resolves
 * dynamic types from the actual values, and then compares the values for each type pair. interpret
 * sends SQL to toSQL, which checks whether one static side evaluates to a null value and, if so,
 * calls toNotNullSQL in place of the default translation.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

/**
 * 不等号"<>"运算符。
 * <p>
 * 使用两个运算数表达式，例如：<br>
 * strlike1 &lt;&gt; strlike2<br>
 * 子表达式strlike1和strlike2的计算结果不等，则返回TRUE；否则返回FALSE。
 * </p>
 */
public final class NotEqual extends BinaryOperator implements IASTNode, IOperator {
	private static final long serialVersionUID = 7810602929528955028L;
	
	/**
	 * 语法构造函数。
	 * 构造一个不等节点。
	 * @param token
	 *                  运算符对象。
	 * @param leftOperand  
	 *                  左运算数表达式。
	 * @param rightOperand  
	 *                  右运算数表达式。
	 */
	public NotEqual(Token token, IASTNode leftOperand, IASTNode rightOperand) {
		super(token, leftOperand, rightOperand);
	}
	
	public NotEqual(Token token) {
		super(token);
	}

	/**
	 * RPN字节码构造函数。供字节码解析时，创建运算符nil节点用。
	 */
	public NotEqual() {
		super(null);
	}

	@Override
	public String sign() {
		return Operator.NOTEQUAL.sign();
	}
	
	@Override
	public int level() {
		return Operator.NOTEQUAL.level();
	}

	/**
	 * 计算不等节点返回值的数据类型。
	 * <p>
	 * 左右运算数的类型可以比较时返回逻辑型，否则抛出异常。
	 * </p>
	 */
	@Override
	protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
		// Compatibility table: a left of type 0 pairs with 0, 1, 2, 3, 6 and 10; types 1, 3 and 10
		// pair with each other and with 0; type 2 pairs with 0 or 2; type 6 pairs with 0 or 6;
		// type 33 pairs only with 33, not with 0. Any other left type raises
		// ERR_LEFTOPERAND_DATATYPE.
		switch (leftType) {
			case 0	:
				switch (rightType) {
					case 0	:
					case 1	:
					case 2	:
					case 3	:
					case 6	:
					case 10	:
						return 1;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			case 1	:
				switch (rightType) {
					case 0	:
					case 1	:
					case 3	:
					case 10	:
						return 1;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			case 2	:
				switch (rightType) {
					case 0	:
					case 2	:
						return 1;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			case 3	:
				switch (rightType) {
					case 0	:
					case 1	:
					case 3	:
					case 10	:
						return 1;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			case 6	:
				switch (rightType) {
					case 0	:
					case 6	:
						return 1;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			case 10	:
				switch (rightType) {
					case 0	:
					case 1	:
					case 3	:
					case 10	:
						return 1;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			// Unlike the other left types, 33 does not accept a dynamic (0) right operand.
			case 33	:
				switch (rightType) {
					case 33	:
						return 1;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			default :
				throw new SyntaxException(this.token, OperatorError.ERR_LEFTOPERAND_DATATYPE);
		}
	}

	/**
	 * 计算不等节点左右运算数的值，并判断其是否不等。
	 * 如果不等，返回TRUE；否则返回FALSE。
	 * <p>
	 * 不等号左右运算数的类型必须匹配且对应。
	 * </p>
	 * <p>
	 * 字符型运算数为NULL时，与NULL或空串视为相等，与其它值视为不等。
	 * </p>
	 * @throws SyntaxException
	 *             出现异常（例如：运算数表达式的数据类型无法确定或不匹配）。
	 */
	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		Object left, right; //左右运算数表达式的值
		int leftType, rightType; //左右运算数的数据类型
		
		// Both operands are evaluated before any type check, so every evaluation reaches both
		// sides even when the types turn out to mismatch.
		left = this.leftOperand.evaluate(context); //计算左运算数表达式的值
		right = this.rightOperand.evaluate(context); //计算右运算数表达式的值
		leftType = this.leftOperand.getType(context); //获取左运算数的数据类型
		rightType = this.rightOperand.getType(context); //获取右运算数的数据类型
		
		// A null string on the left counts as equal to null or to an empty string and as different
		// from anything else: null <> "" gives FALSE, while null <> "a" gives TRUE.
		if (leftType == 6 && left == null) {
			if (right == null) {
				return Boolean.FALSE;
			} else {
				if (right instanceof String && ((String) right).length() == 0) {
					return Boolean.FALSE;
				} else {
					return Boolean.TRUE;
				}
			}
		}
		// A null string on the right counts as equal only to an empty string. Any other left
		// value, including a null whose type is not 6, gives TRUE.
		if (rightType == 6 && right == null) {
			if (left instanceof String && ((String) left).length() == 0) {
				return Boolean.FALSE;
			} else {
				return Boolean.TRUE;
			}		
		}
		// Dynamic types are resolved from the actual values. If DataType.typeOf still cannot tell
		// the type, ERR_UNKNOWN_DATATYPE is raised.
		if (leftType == 0) {
			leftType = DataType.typeOf(left); //取左运算数实际值的数据类型
			if (leftType == 0) throw new SyntaxException(this.token, OperatorError.ERR_UNKNOWN_DATATYPE);
		}
		if (rightType == 0) {
			rightType = DataType.typeOf(right); //取右运算数实际值的数据类型
			if (rightType == 0) throw new SyntaxException(this.token, OperatorError.ERR_UNKNOWN_DATATYPE);
		}
		
		switch (leftType) {
			case 1	:
				switch (rightType) {
					case 1	:
						// Negating left and testing equality gives inequality: true <> false
						// becomes (false == false), which is TRUE.
						return (!(boolean) left == (boolean) right); 
					case 3     :
					case 10 :
						// The numeric right side's truth comes from rightOperand.judge(context),
						// and the result is TRUE when that truth differs from left.
						if (this.rightOperand.judge(context)) { //right为TRUE，
							return (boolean) left ? Boolean.FALSE : Boolean.TRUE; 
						} else { //right为FALSE
							return (boolean) left ? Boolean.TRUE : Boolean.FALSE;
						}
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			case 6	:
				switch (rightType) {
					case 6	:
						// String.compareTo is exact and case-sensitive, so "a" <> "A" is TRUE.
						return ((String) left).compareTo((String) right) == 0 ? Boolean.FALSE : Boolean.TRUE;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			case 2     :
				switch (rightType) {
					case 2    :
						// Type 2 values are compared through DataType.compare with the type code,
						// so equality follows that method's rules.
						return DataType.compare(2, left, right) == 0 ? Boolean.FALSE : Boolean.TRUE;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}		
			case 3       :
				switch (rightType) {
					case 1	:
						// This mirrors the boolean-left case: left's truth comes from judge(), and
						// the result is TRUE when it differs from right.
						if (this.leftOperand.judge(context)) { //left为TRUE，对right取反
							return (boolean) right ? Boolean.FALSE : Boolean.TRUE; 
						} else { //left为FALSE，right则原样返回
							return (boolean) right ? Boolean.TRUE : Boolean.FALSE;
						}
					case 3     :
						// getNumScale() is passed into the comparison, so whether two numbers
						// count as equal depends on that scale.
						return DataType.compare((Number) left, (Number) right, getNumScale()) == 0 ? Boolean.FALSE : Boolean.TRUE;
					case 10 :
						return DataType.compare((Number) left, (BigDecimal) right, getNumScale()) == 0 ? Boolean.FALSE : Boolean.TRUE;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			case 10 :
				switch (rightType) {
					case 1	:
						// As for a double on the left: TRUE when left's judged value differs from right.
						return this.leftOperand.judge(context) != (boolean) right;
					case 3     :
						return DataType.compare((BigDecimal) left, (Number) right, getNumScale()) == 0 ? Boolean.FALSE : Boolean.TRUE;
					case 10	:
						return DataType.compare((BigDecimal) left, (BigDecimal) right, getNumScale()) == 0 ? Boolean.FALSE : Boolean.TRUE;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
				}
			case 33	:
				switch (rightType) {
					case 33	:
						// Type 33 is compared the same way as type 2, through DataType.compare
						// with its type code.
						return DataType.compare(33, left, right) == 0 ? Boolean.FALSE : Boolean.TRUE;
					default :
						throw new SyntaxException(this.token, OperatorError.ERR_OPERAND_MISMATCH);
			}
			default :
				throw new SyntaxException(this.token, OperatorError.ERR_LEFTOPERAND_DATATYPE);
		}
	}

	@Override
	public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
		if (lang == Language.SQL) {
			// For SQL, info must be an ISQLInfo, because the cast happens before any other check.
			toSQL(context, buffer, (ISQLInfo) info);
			return;
		}
		
		//调用父类默认解释
		super.interpret(context, buffer, lang, info);
	}
	
	@Override
	protected void toSQL(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		IASTNode operand = null;
		Object nullVal = null; //null值
		try {
			// The right side is examined only when the left side is not static. For a static
			// non-null left, such as 'x' <> NULL, no null test is built and the default
			// translation is used.
			if (this.leftOperand.isStatic(context)) {
				Object value = this.leftOperand.evaluate(context);
				if (DataType.isNull(value)) {
					operand = this.rightOperand; //右运算数表达式
					nullVal = value;
				}
			} else if (this.rightOperand.isStatic(context)) {
				Object value = this.rightOperand.evaluate(context);
				if (DataType.isNull(value)) {
					operand = this.leftOperand; //左运算数表达式
					nullVal = value;
				}
			} 
		} catch (SyntaxException e) {
			// Evaluating a static side can fail, and the SyntaxException is wrapped so that
			// interpret keeps its InterpretException contract.
			throw new InterpretException(e);
		}
		
		if (operand == null) {
			//无明确的空逻辑，调用父类默认解析
			super.interpret(context, buffer, Language.SQL, info);
		} else {
			//与空值比较，生成非空判断
			toNotNullSQL(context, buffer, info, operand, nullVal);
		}
	}
	
	/**
	 * 对“不等号”和一个NULL值比较的逻辑，生成SQL脚本（强调非NULL）。
	 * @param context:上下文对象
	 * @param buffer:翻译内容缓冲区（输出脚本内容)
	 * @param info:数据库相关的信息
	 * @param operand:非空判断的运算数表达式
	 * @param nullVal:空值类型（null or '')
	 * @throws InterpretException
	 */
	public static void toNotNullSQL(IContext context, StringBuilder buffer, ISQLInfo info, IASTNode operand, Object nullVal) throws InterpretException {
		int dataType; //null存在的字段类型
		
		// An empty-string null forces type 6 without asking the operand for its type, so the
		// operand's getType is consulted only for other null values.
		if ("".equals(nullVal)) { //空字符串
			dataType = 6; //按字符型处理
		} else {
			try {
				dataType = operand.getType(context);
			} catch (SyntaxException e) {
				throw new InterpretException(e);
			}
		}
		
		// String or unknown type on a database that supports empty strings gives
		// (expr<>'' AND expr IS NOT NULL). Anything else gives expr IS NOT NULL.
		if ((dataType == 6 || dataType == 0) &&
			info.getDatabase().getDescriptor().supportEmptyString()
		) {
			// The operand is printed twice through Equal.printOperand, once for each half of the
			// combined condition.
			buffer.append('('); //组合条件加括号
			Equal.printOperand(context, buffer, info, operand);
			buffer.append("<>'' AND ");
			Equal.printOperand(context, buffer, info, operand);
			buffer.append(" IS NOT NULL)");
		} else {
			// This form is used for non-string types, or when the database descriptor reports no
			// empty-string support.
			Equal.printOperand(context, buffer, info, operand);
			buffer.append(" IS NOT NULL");
		}
	}
}
