/*
 * Implements Sqrt, which returns the square root of a numeric argument as a double, or null when
 * the argument is null; support excludes JavaScript.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

public final class Sqrt extends Function
{

	private static final long serialVersionUID = -730722804152099455L;

	public Sqrt()
	{
		parameters().add(new Parameter("value", 3, "数值"));
	}

	@Override
	public String name()
	{
		return "Sqrt";
	}

	@Override
	public String title()
	{
		return "求算术平方根";
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters)
	{
		return 3;
	}

	@Override
	public String category()
	{
		return "数学函数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters)
			throws SyntaxException
	{
		IASTNode node = parameters.get(0);
		Object v = node.evaluate(context);
		if (v == null)
			return null;
		// Any Number subtype is accepted and read through doubleValue, so a BigDecimal keeps only
		// double precision.
		if (!(v instanceof Number))
			throw new SyntaxException("Sqrt()的第一个参数必须为数值类型");
		Number value = (Number)v;
		// Negatives throw here instead of reaching Math.sqrt, which would return NaN; -0.0 passes
		// this check because it is not below zero, and it yields -0.0.
		if(value.doubleValue()<0)
			throw new SyntaxException("数值不能为负值");
        return Math.sqrt(value.doubleValue());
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
}
