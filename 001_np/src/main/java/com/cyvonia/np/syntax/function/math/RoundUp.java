/*
 * Implements RoundUp, which moves a number away from zero to a given count of decimal places,
 * defaulting to 0. evalute returns the value as it is when it already fits; otherwise it scales by
 * 10^digits, takes the ceiling of the magnitude and scales back as a double. toSQL emits the same
 * logic as a SQL CASE, and support excludes JavaScript.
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
 * 按指定的位数对数值进行远离零值，向上舍入数字
 */
public final class RoundUp extends Function
{

	private static final long serialVersionUID = 2373066631363403313L;

	public RoundUp()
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
					throw new SyntaxException("RoundUp()的第二个参数必须为数值类型");
				numDigits = (Number)v;
			}
			// A value whose decimal form has no more places than asked is returned as it is, since
			// the binary scaling below can move it off the whole number, as in 1.1 * 100 =
			// 110.00000000000001.
			double number = value.doubleValue();
			if (Double.isFinite(number) && BigDecimal.valueOf(number).stripTrailingZeros().scale() <= numDigits.intValue())
				return number;
			// Taking the ceiling of the magnitude pushes both signs outward: -1.231 with 2 digits
			// scales to -123.1, then -(124/100) = -1.24, and 1.231 gives 1.24.
			double digits = (double)numDigits.intValue();
			digits = Math.pow(10.0, digits);
			double val = value.doubleValue() * digits;
			if (val < 0)
			{
				return -(Math.ceil(-val) / digits);
			}
			else
			{
				return Math.ceil(val) / digits;
			}
		}
		throw new SyntaxException("RoundUp()的第一个参数必须为数值类型");

	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters)
	{
		return 3;
	}

	public String name()
	{
		return "RoundUp";
	}

	public String title()
	{
		return "按指定的位数对数值进行远离零值，向上舍入数字";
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
		String funName;
		// SQL Server gets CEILING and every other database gets CEIL; the chosen name is used in
		// both CASE branches.
		if (info.isDatabase("SQLSERVER")) {
			funName = "CEILING";
		} else
			funName = "CEIL";
		// The value is rendered into its own buffer for the CASE test and again inside each
		// branch, so the SQL repeats the value expression.
		StringBuilder val = new StringBuilder();
		IASTNode node = parameters.get(0);
		node.interpret(context, val, Language.SQL, info);
		// With a digit count, the Power(10, d) and Multiply(value, power) nodes form the scaled
		// product that the ceiling takes, and the whole CASE is divided by the power.
		if (parameters.size() == 2) {
			com.cyvonia.np.syntax.operator.Power power = new com.cyvonia.np.syntax.operator.Power(null,
					new DataNode(null, 10), parameters.get(1));
			Multiply multiply = new Multiply(null, parameters.get(0), power, false);
			str.append("(");

			str.append(" CASE WHEN ");
			str.append(val).append(">=0 THEN ");
			str.append(funName + "(");
			multiply.interpret(context, str, Language.SQL, info);
			str.append(") ELSE -").append(funName + "(ABS(");
			multiply.interpret(context, str, Language.SQL, info);
			str.append(")) END ");
			str.append("/");
			power.interpret(context, str, Language.SQL, info);
			str.append(")");
		} else {
			// Without digits no division is added; zero takes the ELSE branch, whose result is
			// still 0.
			str.append(" CASE WHEN ");
			str.append(val).append(">0 THEN ");
			str.append(funName + "(");
			node = parameters.get(0);
			node.interpret(context, str, Language.SQL, info);
			str.append(") ELSE -").append(funName + "(ABS(");
			node.interpret(context, str, Language.SQL, info);
			str.append(")) END ");
		}
	}
	
}
