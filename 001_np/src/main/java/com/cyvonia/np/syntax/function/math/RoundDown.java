/*
 * Implements RoundDown, which cuts a number toward zero at a given count of decimal places,
 * defaulting to 0. evalute returns the value as it is when it already fits; otherwise it scales by
 * 10^digits, floors the magnitude and scales back, giving a double. toSQL builds the same
 * sign-split floor as a SQL CASE, and support excludes JavaScript.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.Multiply;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;
import java.util.List;

/**
 * 按指定的位数对数值进行靠近零值，向下舍入数字
 */
public final class RoundDown extends Function
{

	private static final long serialVersionUID = -5720557716154459414L;

	public RoundDown()
	{
		parameters().add(new Parameter("value", 3, "数值"));
		parameters().add(new Parameter("num_digits", 3, "小数位", true));
	}

	public String category()
	{
		return "数学函数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException
	{
		IASTNode node = parameters.get(0);
		Object v = node.evaluate(context);
		if (v == null)
			return null;
		// A null value or a null digit count makes the result null, and a non-numeric argument
		// throws.
		if (v instanceof Number)
		{
			Number value = (Number)v;
			Number numDigits;
			if (parameters.size() < 2)
			{
				numDigits = 0;
			}
			else
			{
				node = parameters.get(1);
				v = node.evaluate(context);
				if (v == null)
					return null;
				if (!(v instanceof Number))
					throw new SyntaxException("RoundDown()的第二个参数必须为数值类型");
				numDigits = (Number)v;
			}
			// A value whose decimal form has no more places than asked is returned as it is, since
			// the binary scaling below can move it off the whole number, as in 0.29 * 100 =
			// 28.999999999999996.
			double number = value.doubleValue();
			if (Double.isFinite(number) && BigDecimal.valueOf(number).stripTrailingZeros().scale() <= numDigits.intValue())
				return number;
			// Flooring the magnitude moves both signs toward zero: -1.239 with 2 digits scales to
			// -123.9, then -(123/100) = -1.23. Negative digits work too: 1234 with -2 scales to
			// 12.34, floors to 12 and returns 1200.0.
			double digits = (double)numDigits.intValue();
			digits = Math.pow(10.0, digits);
			double val = value.doubleValue() * digits;
			if (val < 0)
			{
				return -(Math.floor(-val) / digits);
			}
			else
			{
				return Math.floor(val) / digits;
			}
		}
		throw new SyntaxException("RoundDown()的第一个参数必须为数值类型");

	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters)
	{
		return 3;
	}

	public String name()
	{
		return "RoundDown";
	}

	public String title()
	{
		return "按指定的位数对数值进行靠近零值，向下舍入数字";
	}

	@Override
	public int getNumScale() {
		return -100;
	}

	@Override
	public boolean support(Language lang)
	{
		return lang != Language.JavaScript;
	}

	@Override
	protected void toSQL(IContext context,
			List<IASTNode> parameters, StringBuilder str, ISQLInfo info) throws InterpretException {
		// The value is rendered once into its own buffer for the CASE test and again inside each
		// branch, so the generated SQL repeats the value expression.
		StringBuilder val = new StringBuilder();
		IASTNode node = parameters.get(0);
		node.interpret(context, val, Language.SQL, info);
		if (parameters.size() == 2) {
			// With a digit count, Power(10, d) and Multiply(value, power) nodes render the scaled
			// product p, which yields (CASE WHEN x>=0 THEN FLOOR(p) ELSE -FLOOR(ABS(p)) END /
			// power).
			com.cyvonia.np.syntax.operator.Power power = new com.cyvonia.np.syntax.operator.Power(null,
					new DataNode(null, 10), parameters.get(1));
			Multiply multiply = new Multiply(null, parameters.get(0), power, false);
			str.append("(");

			str.append(" CASE WHEN ");
			str.append(val).append(">=0 THEN ");
			str.append("FLOOR(");
			multiply.interpret(context, str, Language.SQL, info);
			str.append(") ELSE -FLOOR(ABS(");
			multiply.interpret(context, str, Language.SQL, info);
			str.append(")) END ");
			str.append("/");
			power.interpret(context, str, Language.SQL, info);
			str.append(")");
		} else {
			// Without digits the CASE floors the value directly and adds no division; zero falls
			// to the ELSE branch, where -FLOOR(ABS(0)) is still 0.
			str.append(" CASE WHEN ");
			str.append(val).append(">0 THEN ");
			str.append("FLOOR(");
			node = parameters.get(0);
			node.interpret(context, str, Language.SQL, info);
			str.append(") ELSE -FLOOR(ABS(");
			node.interpret(context, str, Language.SQL, info);
			str.append(")) END ");
		}
	}
}
