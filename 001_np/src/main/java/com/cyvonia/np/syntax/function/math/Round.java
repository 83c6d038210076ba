/*
 * Evaluates and renders the Round expression function, which rounds a number half away from zero
 * to a given count of decimal places that defaults to 0. evalute checks both arguments, then sends
 * BigDecimal values to the exact setScale overload and every other Number to the double overload.
 * toSQL emits a ROUND call instead, and getDataFormator builds a display pattern sized from the
 * second argument.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.format.IDataFormator;
import com.cyvonia.np.syntax.format.IFormatable;
import com.cyvonia.np.syntax.format.IFunctionFormator;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.List;

public final class Round extends Function implements IFormatable
{

	private static final long serialVersionUID = -1920291975848781962L;

	/**
	 * Declares the value first and the digit count second; evalute and toSQL both accept a call
	 * with only the value and treat it as zero places.
	 */
	public Round()
	{
		parameters().add(new Parameter("value", 3, "数值"));
		parameters().add(new Parameter("num_digits", 3, "小数位", true));
	}

	public String category()
	{
		return "数学函数";
	}

	/**
	 * Powers of ten for 0 to 10 places, read by index so that common digit counts skip Math.pow;
	 * larger counts fall back to it.
	 */
	private static final double[] POWER10 = { 1e0, 1e1, 1e2, 1e3, 1e4, 1e5, 1e6, 1e7, 1e8, 1e9, 1e10 };

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException
	{
		IASTNode node = parameters.get(0);
		Object v = node.evaluate(context);
		if (v == null)
			return null;
		// Digits default to 0 when absent, and a null digit argument makes the whole result null,
		// just as a null value does.
		int digits = 0;
		if (parameters.size() > 1)
		{
			node = parameters.get(1);
			Object digitsValue = node.evaluate(context);
			if (digitsValue == null)
				return null;
			if (!(digitsValue instanceof Number))
				throw new SyntaxException("Round()函数的第二个参数必须为数值类型");
			digits = ((Number)digitsValue).intValue();
		}
		// The digit count is checked before the value's type, so Round('a', -1) fails on the
		// negative count first.
		if (digits < 0) {
			throw new SyntaxException("小数位数不能为负值");
		}
		if (v instanceof BigDecimal)
			return callFunction((BigDecimal)v, digits);
		else if (v instanceof Number) {
			return callFunction((Number)v, digits);
		}
		throw new SyntaxException("Round()函数的第一个参数必须为数值类型");
	}
	
	/**
	 * Only lowers the scale. For example, 2.345 with 2 digits becomes 2.35 by HALF_UP, while 2.5
	 * keeps scale 1 and is returned as it is rather than padded to 2.50.
	 */
	public static BigDecimal callFunction(BigDecimal v, int digits) {
		if (digits < 0)
			return v;
		if (v.scale() > digits)
		{
			return v.setScale(digits, BigDecimal.ROUND_HALF_UP);
		}
		return v;
	}
	
	/**
	 * Works in doubles, so the result is a Double even for Integer or Long input; for example,
	 * 1234 with 0 digits gives 1234.0.
	 */
	public static Double callFunction(Number value, int digits) {
		Double val = value.doubleValue();
		if (digits < 0)
			return val;
		double factor = digits < POWER10.length ? POWER10[digits] : Math.pow(10.0, digits);
		val = val * factor;
		// small offset compensates binary representation error before rounding
		if (val > 0)
			val += 1e-7;
		else
			val -= 1e-7;
		// The offset lifts values stored just below a half. For example, 2.675 * 100 is
		// 267.49999999999997; adding 1e-7 makes it round to 268, giving 2.68. Subtracting it for
		// negatives makes the rounding push halves away from zero, so -2.5 becomes -3. Rounding
		// stays in double, as a long would saturate above 9.2e18.
		return Math.floor(val + 0.5) / factor;
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters)
	{
		return 3;
	}

	public String name()
	{
		return "Round";
	}

	public String title()
	{
		return "返回四舍五入的值";
	}

	@Override
	public int getNumScale() {
		return -100;
	}

	@Override
	public boolean support(Language lang)
	{
		return true;
	}

	@Override
	protected void toSQL(IContext context,
			List<IASTNode> parameters, StringBuilder str, ISQLInfo info) throws InterpretException {
		// A lone argument is rendered as ROUND(x, 0), matching evalute's default of zero places.
		str.append("ROUND(");
		IASTNode node = parameters.get(0);
		node.interpret(context, str, Language.SQL, info);
		str.append(", ");
		if (parameters.size() == 1)
			str.append("0");
		else {
			node = parameters.get(1);
			node.interpret(context, str, Language.SQL, info);
		}
		str.append(")");
	}

	@Override
	public IDataFormator getDataFormator(IContext context) {
		// Each call returns a fresh formatter whose decimal starts at -1 and is changed only by
		// setParams, so calling getFormator first uses the fallback pattern.
		return new IFunctionFormator() {
			private int decimal = -1;

			@Override
			public Format getFormator(IContext context) {
				if (decimal < 0) {
					return new DecimalFormat("#,##0.#");
				} else {
					// For decimal 2 the pattern is #,##0.00; for 0 no point is added, which gives
					// #,##0.
					StringBuilder pattern = new StringBuilder("#,##0");
					if (decimal > 0)
						pattern.append(".");
					for (int i = 0; i < decimal; i++) {
						pattern.append('0');
					}
					return new DecimalFormat(pattern.toString());
				}
			}

			@Override
			public void setParams(IContext context, List<IASTNode> params) throws SyntaxException {
				if (params.size() > 1) {
					IASTNode p1 = params.get(1);
					// Only a static digit argument is read. A dynamic or null one leaves decimal
					// at -1, so the output shows at most one decimal place through #,##0.#.
					if (p1.isStatic(context)) {
						Number val = (Number) p1.evaluate(context);
						if (val != null)
							decimal = val.intValue();
					}
				} else
					this.decimal = 0;
			}
		};
	}
}
