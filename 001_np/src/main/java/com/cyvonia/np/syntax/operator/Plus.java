/*
 * Addition node of the expression tree for booleans, numbers, BigDecimal, strings and arrays.
 * getType maps each operand-type pair to the static result type. evaluate resolves runtime types,
 * handles a null side, then dispatches to the overloaded add helpers, formatting a side with
 * formatASTNode whenever it is joined to a string. For SQL, interpret writes either an arithmetic
 * expression with each operand passed through IfNull._nvl_v_0 or a string concatenation through
 * the database descriptor's function or operator. In that concatenation, tryFormatPrint replaces
 * formatted date and number operands with FormatDate or FormatNum SQL.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.sql.DataTypes;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.date.FormatDate;
import com.cyvonia.np.syntax.function.logic.IfNull;
import com.cyvonia.np.syntax.function.text.FormatNum;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.syntax.util.ASTHelper;
import com.cyvonia.np.util.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 加法运算，支持逻辑值、数值、BigDecimal、字符串及数组类型。
 */
public final class Plus extends BinaryOperator implements IASTNode, IOperator {

	private static final long serialVersionUID = -8604430513524719940L;

	public Plus(Token token, IASTNode leftOperand, IASTNode rightOperand) {
		super(token, leftOperand, rightOperand);
	}

	public Plus(Token token) {
		super(token);
	}

	public Plus() {
		super(null);
	}

	@Override
	public String sign() {
		return "+";
	}

	@Override
	public int level() {
		return 5;
	}

	@Override
	protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
		// Type 6 dominates every accepted partner, 10 dominates 3, and 11 dominates 3 and 10. Left
		// 0 takes the right type, so 0 with 10 gives 10 and 3 with 10 gives 10. Left 1 only
		// accepts 0, 1 or 6.
		switch (leftType) {
		case 0:
			switch (rightType) {
			case 0:
			case 2:
			case 3:
			case 6:
			case 10:
			case 11:
				return rightType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 1:
			switch (rightType) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 6:
				return 6;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 3:
			switch (rightType) {
			case 0:
			case 3:
				return leftType;
			case 6:
			case 10:
			case 11:
				return rightType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 6:
			switch (rightType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
			case 10:
			case 11:
				return 6;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 10:
			switch (rightType) {
			case 0:
			case 3:
			case 10:
				return leftType;
			case 6:
			case 11:
				return rightType;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		case 11:
			switch (rightType) {
			case 0:
			case 3:
			case 10:
			case 11:
				return leftType;
			case 6:
				return 6;
			default:
				throw new SyntaxException(this.token, "操作数类型不匹配！");
			}
		default:
			throw new SyntaxException(this.token, "操作数类型错误！");
		}
	}

	/**
	 * 左操作数类型为布尔型时执行的操作
	 */
	private Boolean add(Boolean v1, Boolean v2) {
		// Boolean addition behaves like OR: TRUE + FALSE gives TRUE, and only two non-TRUE values
		// give FALSE.
		if (v1 == Boolean.TRUE || v2 == Boolean.TRUE) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * 两个数值相加
	 */
	private Double add(Number v1, Number v2) {
		// Both operands go through double, so 1 + 2 yields the Double 3.0 whatever the input
		// classes are.
		return v1.doubleValue() + v2.doubleValue();
	}

	/*
	 * 左右操作数类型均为BigDecimal时执行的操作
	 */
	private BigDecimal add(BigDecimal v1, BigDecimal v2) {
		return v1.add(v2);
	}

	/**
	 * 数值与BigDecimal相加
	 */
	private BigDecimal add(Number v1, BigDecimal v2) {
		// BigDecimal.valueOf takes the double's shortest decimal text, so 0.1 enters as 0.1.
		return v2.add(BigDecimal.valueOf(v1.doubleValue()));
	}

	/**
	 * 左右操作数类型均为字符串型时执行的操作
	 */
	private String add(String v1, String v2) {
		return v1 + v2;
	}

	/**
	 * 数组与数字型之间进行的运算
	 * 
	 * @throws SyntaxException
	 */
	private ArrayData add(Number v1, ArrayData v2) throws SyntaxException {
		// Only arrays whose base type is 3 or 10 accept a scalar; the work is delegated to
		// ArrayData.add.
		if ((v2.baseType() == 3) || (v2.baseType() == 10)) {
			return v2.add(v1.doubleValue());
		} else {
			throw new SyntaxException(token, "操作数类型不匹配！");
		}
	}

	/**
	 * 数组与BigDecimal之间进行的运算
	 * 
	 * @throws SyntaxException
	 */
	private ArrayData add(BigDecimal v1, ArrayData v2) throws SyntaxException {
		if ((v2.baseType() == 3) || (v2.baseType() == 10)) {
			return v2.add(v1);
		} else {
			throw new SyntaxException(token, "操作数类型不匹配！");
		}
	}

	/**
	 * 数组与数组进行运算
	 * 
	 * @throws SyntaxException
	 */
	private ArrayData add(ArrayData v1, ArrayData v2) throws SyntaxException {
		if ((v1.baseType() == 3) || (v1.baseType() == 10)) {
			if ((v2.baseType() == 3) || (v2.baseType() == 10)) {
				// Both dimensions must match exactly, so a 2x3 array plus a 3x2 array is rejected
				// even though both hold six cells.
				if (v1.xSize() == v2.xSize() && v1.ySize() == v2.ySize())
					return v1.add(v2);
				else
					throw new SyntaxException(token, "数组运算时维度不匹配！");
			} else
				throw new SyntaxException(token, "操作数类型错误！");
		} else
			throw new SyntaxException(token, "操作数类型错误！");
	}

	@Override
	public Object evaluate(IContext context) throws SyntaxException {
		// Static types are taken first; a type of 0 is replaced by the runtime type only when the
		// value is non-null, so a null value keeps type 0.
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

		// 一侧为空时，数值、字符串或数组类型取另一侧的值
		if (leftValue == null) {
			if (rightValue != null) {
				// With the left side null, a numeric right value is converted to this node's own
				// result type through DataTypes.convertNumber. A boolean or unresolved right side
				// yields null.
				if (rightType == 3 || rightType == 10) {
					return DataTypes.convertNumber((Number) rightValue, this.getType(context));
				} else if (rightType == 6 || rightType == 11) {
					return rightValue;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else if (rightValue == null) {
			// Unlike the branch above, a numeric left value is returned without conversion; a
			// boolean left side yields null.
			if (leftType == 3 || leftType == 10 || leftType == 6 || leftType == 11) {
				return leftValue;
			} else {
				return null;
			}
		}

		switch (leftType) {
		case 1:
			switch (rightType) {
			case 1:
				return add((Boolean) leftValue, (Boolean) rightValue);
			case 6: {
				// A boolean joined to a string is formatted on both sides, so both sides pass
				// through the same node-format lookup as any other formatted value.
				String leftText = formatASTNode(context, leftOperand, leftValue, leftType);
				String rightText = formatASTNode(context, rightOperand, rightValue, rightType);
				return add(leftText, rightText);
			}
			default:
				throw new SyntaxException(token, "操作数类型不匹配！");
			}
		case 3:
			switch (rightType) {
			case 3:
				return add((Number) leftValue, (Number) rightValue);
			case 6: {
				String leftText = formatASTNode(context, leftOperand, leftValue, leftType);
				return add(leftText, (String) rightValue);
			}
			case 10:
				// A Number added to a BigDecimal yields a BigDecimal; the number enters through
				// its double value.
				return add((Number) leftValue, (BigDecimal) rightValue);
			case 11:
				return add((Number) leftValue, (ArrayData) rightValue);
			default:
				throw new SyntaxException(token, "操作数类型不匹配！");
			}
		case 6:
			switch (rightType) {
			case 1:
			case 2:
			case 3:
			case 10:
			case 11: {
				// Every accepted non-string right type, dates and arrays included, is turned into
				// text before appending, so the result is always a String.
				String rightText = formatASTNode(context, rightOperand, rightValue, rightType);
				return add((String) leftValue, rightText);
			}
			case 6:
				return add((String) leftValue, (String) rightValue);
			default:
				throw new SyntaxException(token, "操作数类型不匹配！");
			}
		case 10:
			switch (rightType) {
			case 3:
				// The operands are swapped to reuse add(Number, BigDecimal); BigDecimal addition
				// commutes, so the sum is unchanged.
				return add((Number) rightValue, (BigDecimal) leftValue);
			case 6: {
				String leftText = formatASTNode(context, leftOperand, leftValue, leftType);
				return add(leftText, (String) rightValue);
			}
			case 10:
				return add((BigDecimal) leftValue, (BigDecimal) rightValue);
			case 11:
				return add((BigDecimal) leftValue, (ArrayData) rightValue);
			default:
				throw new SyntaxException(token, "操作数类型不匹配！");
			}
		case 11:
			switch (rightType) {
			case 3:
				return add((Number) rightValue, (ArrayData) leftValue);
			case 6: {
				String leftText = formatASTNode(context, leftOperand, leftValue, leftType);
				return add(leftText, (String) rightValue);
			}
			case 10:
				return add((BigDecimal) rightValue, (ArrayData) leftValue);
			case 11:
				return add((ArrayData) leftValue, (ArrayData) rightValue);
			default:
				throw new SyntaxException(token, "操作数类型不匹配！");
			}
		default:
			throw new SyntaxException(token, "操作数类型错误！");
		}
	}

	/**
	 * 按一定的格式将结点的值转换成String
	 */
	public static String formatASTNode(IContext context, IASTNode node, Object data, int dataType) throws SyntaxException {
		// evaluate has already returned for null values, so this null branch matters only for
		// other callers of this public helper.
		if (data == null) {
			return null;
		}
		Format formator = ASTHelper.getNodeFormat(context, node);
		if (formator != null) {
			return formator.format(data);
		} else {
			return DataType.formatValue(dataType, data);
		}
	}

	/**
	 * -1 never equals 6, so a type error sends interpret down the non-string path instead of
	 * failing there.
	 */
	private int getTypeSafely(IContext context) {
		try {
			return this.getType(context);
		} catch (SyntaxException e) {
			return -1;
		}
	}

	@Override
	public void interpret(IContext context, StringBuilder buffer, Language lang, Object info)
			throws InterpretException {
		if (lang == Language.SQL) {

			ISQLInfo sqlInfo = (ISQLInfo) info;
			// Only a string result type selects concatenation; every other result, including an
			// unresolvable one, is written as arithmetic.
			if (getTypeSafely(context) == 6) {
				toSQLAsString(context, buffer, sqlInfo);
			} else {
				toSQLAsNumber(context, buffer, sqlInfo);
			}
		} else if (lang == Language.EXCEL && getTypeSafely(context) == 6) {
			leftOperand.interpret(context, buffer, lang, info);
			buffer.append('&');
			rightOperand.interpret(context, buffer, lang, info);
		} else {
			super.interpret(context, buffer, lang, info);
		}
	}

	private void toSQLAsNumber(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		// The output has the form left + right with a space around the sign. Each side is the text
		// IfNull._nvl_v_0 writes, bracketed when the bracket check asks for it.
		if (needLeftBracket()) {
			buffer.append('(');
			IfNull._nvl_v_0(context, this.leftOperand, buffer, info);
			buffer.append(')');
		} else {
			IfNull._nvl_v_0(context, this.leftOperand, buffer, info);
		}
		buffer.append(" ");
		buffer.append(sign());
		buffer.append(" ");
		if (needRightBracket()) {
			buffer.append('(');
			IfNull._nvl_v_0(context, this.rightOperand, buffer, info);
			buffer.append(')');
		} else {
			IfNull._nvl_v_0(context, this.rightOperand, buffer, info);
		}
	}

	private void toSQLAsString(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		// A non-empty strcat function name produces one function call with comma-separated
		// arguments; otherwise the descriptor's concatenation operator is placed between the two
		// operands.
		String function = info.getDatabase().getDescriptor().getStrcatFunction();
		if (!StringUtils.isEmpty(function)) {
			toFunctionSQL(context, buffer, info);
		} else {
			toDefaultSQL(context, buffer, info);
		}
	}

	private void toFunctionSQL(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		// Every node in the list returned by ASTHelper.getPlusList becomes one argument, separated
		// by commas.
		List<IASTNode> nodes = ASTHelper.getPlusList(this);
		buffer.append(info.getDatabase().getDescriptor().getStrcatFunction()).append('(');
		boolean started = false;
		for (IASTNode node : nodes) {
			if (started) {
				buffer.append(',');
			} else {
				started = true;
			}
			if (!tryFormatPrint(context, node, buffer, info)) {
				node.interpret(context, buffer, Language.SQL, info);
			}
		}
		buffer.append(')');
	}

	private void toDefaultSQL(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		// When tryFormatPrint returns true it has already written the formatted operand, so the
		// plain, possibly bracketed, form is written only when it returns false.
		if (!tryFormatPrint(context, leftOperand, buffer, info)) {
			if (this.needLeftBracket()) {
				buffer.append('(');
				this.leftOperand.interpret(context, buffer, Language.SQL, info);
				buffer.append(')');
			} else {
				this.leftOperand.interpret(context, buffer, Language.SQL, info);
			}
		}
		printOperatorAsString(buffer, info);
		if (!tryFormatPrint(context, rightOperand, buffer, info)) {
			if (this.needRightBracket()) {
				buffer.append('(');
				this.rightOperand.interpret(context, buffer, Language.SQL, info);
				buffer.append(')');
			} else {
				this.rightOperand.interpret(context, buffer, Language.SQL, info);
			}
		}
	}

	private void printOperatorAsString(StringBuilder buffer, ISQLInfo info) {
		buffer.append(info.getDatabase().getDescriptor().getStrcatOperator());
	}

	/**
	 * 尝试检测输出SQL时的格式。 返回值为已经处理了格式，调用者就不再处理，否则调用者才进行正常的输出（没有格式化处理）。
	 */
	@SuppressWarnings("deprecation")
	private boolean tryFormatPrint(IContext context, IASTNode operand, StringBuilder buffer, ISQLInfo info)
			throws InterpretException {
		int dataType;
		try {
			// A type error is rethrown as InterpretException, so SQL generation fails instead of
			// silently skipping the formatting.
			dataType = operand.getType(context);
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
		try {

			switch (dataType) {
			case 2: {
				Format dateFormator = ASTHelper.getNodeFormat(context, operand);
				// Date operands are formatted only when the format is a SimpleDateFormat, because
				// its pattern text is what FormatDate receives.
				if (dateFormator instanceof SimpleDateFormat) {
					formatAsDate(context, operand, buffer, info, (SimpleDateFormat) dateFormator);
				} else {
					return false;
				}
				break;
			}
			case 3: {
				Format numFormator = ASTHelper.getNodeFormat(context, operand);
				// DecimalFormat is a subclass of NumberFormat, so it must be tested first;
				// reversing the order would send every DecimalFormat to formatAsNumber and drop
				// its multiplier and suffix handling.
				if (numFormator instanceof DecimalFormat) {
					formatAsNumberEx(context, operand, buffer, info, (DecimalFormat) numFormator);
				} else if (numFormator instanceof NumberFormat) {
					formatAsNumber(context, operand, buffer, info, (NumberFormat) numFormator);
				} else {
					return false;
				}
				break;
			}
			default:
				return false;
			}
			return true;
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
	}

	private void formatAsDate(IContext context, IASTNode operand, StringBuilder buffer, ISQLInfo info,
			SimpleDateFormat dateFormator) throws InterpretException {
		String formatStr = dateFormator.toPattern();
		List<IASTNode> params = new ArrayList<IASTNode>(2);
		params.add(operand);
		params.add(DataNode.valueOf(formatStr));
		FormatDate formatDate = new FormatDate();
		formatDate.interpret(context, params, Language.SQL, buffer, info);
	}

	private void formatAsNumber(IContext context, IASTNode operand, StringBuilder buffer, ISQLInfo info,
			NumberFormat numFormator) throws InterpretException {
		// Only the maximum fraction digits and the grouping flag reach FormatNum; for example the
		// pattern #,##0.00 passes 2 and true.
		int decimal = numFormator.getMaximumFractionDigits();
		boolean thousand = numFormator.isGroupingUsed();

		List<IASTNode> params = new ArrayList<IASTNode>(3);
		params.add(operand);
		params.add(DataNode.valueOf(decimal));
		params.add(DataNode.valueOf(thousand));
		FormatNum formatNum = new FormatNum();
		formatNum.interpret(context, params, Language.SQL, buffer, info);
	}

	/**
	 * 如果是DecimalFormat类型，进行特殊处理，主要包括: multiplier和positiveSufix两个属性。
	 */
	private void formatAsNumberEx(IContext context, IASTNode operand, StringBuilder buffer, ISQLInfo info,
			DecimalFormat numFormator) throws InterpretException {
		// A pattern such as 0.0% has multiplier 100 and positive suffix %, so the operand is
		// wrapped in a Multiply by 100 and % is concatenated afterwards.
		int multiplier = numFormator.getMultiplier();
		if (multiplier != 1) {
			operand = new Multiply(null, operand, DataNode.valueOf(multiplier), true);
		}
		formatAsNumber(context, operand, buffer, info, numFormator);
		String suffix = numFormator.getPositiveSuffix();
		if (!StringUtils.isEmpty(suffix)) {
			// The suffix is always joined with the descriptor's concatenation operator, even when
			// the descriptor also names a strcat function.
			printOperatorAsString(buffer, info);
			DataNode node = DataNode.valueOf(suffix);
			node.interpret(context, buffer, Language.SQL, info);
		}
	}

	@Override
	protected void toExcel(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		int leftType = 0;
		int rightType = 0;
		try {
			leftType = this.leftOperand.getType(context);
			rightType = this.rightOperand.getType(context);
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
		// Here each operand's own type is checked, so a single string-typed side is enough to
		// switch to & concatenation.
		if (leftType == 6 || rightType == 6) {
			this.leftOperand.interpret(context, buffer, Language.EXCEL, info);
			buffer.append("&");
			this.rightOperand.interpret(context, buffer, Language.EXCEL, info);
		} else {
			super.toExcel(context, buffer, info);
		}
	}
}
