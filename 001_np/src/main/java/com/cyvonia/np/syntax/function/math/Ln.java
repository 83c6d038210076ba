/*
 * Implements LN, the natural logarithm. evalute rejects non-numeric or non-positive arguments and
 * returns Math.log. toSQL emits whichever logarithm function name suits the target database.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 求自然对数
 */
public class Ln extends Function
{

	private static final long serialVersionUID = 919684034769735421L;

	public Ln()
	{
		this.parameters().add(new Parameter("value", 3, "数值"));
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
		Object obj = parameters.get(0).evaluate(context);
		if((obj == null))
		{
			return null;
		}
        if (!(obj instanceof Number)) {
            throw new SyntaxException("Ln()的参数值必须为数值类型");
        }
		Number value = (Number)obj;
		// Zero and negative values are rejected here because Math.log would return negative
		// infinity or NaN for them. A null argument has already returned null above.
		if (value.doubleValue() <= 0) {
			throw new SyntaxException("参数值必须大于0");
		}
		return Math.log(value.doubleValue());
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters)
			throws SyntaxException
	{
		return 3;
	}

	@Override
	public String name()
	{
		return "LN";
	}

	@Override
	public String title()
	{
		return "求自然对数";
	}

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info) throws InterpretException {
        // For MSSQL the natural log is written as LOG, and every other database gets LN. The
        // argument's SQL is written straight into the shared buffer between the parentheses.
        if (info.isDatabase("MSSQL")) {
            buffer.append(" LOG(");
        } else {
            buffer.append(" LN(");
        }
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(") ");
    }

    @Override
    public int getNumScale() {
        return -100;
    }
}
