/*
 * Adds up all SUM arguments as a double. Scalars with type code 3 or 10 are cast to Number and
 * added, and arrays with type code 11 contribute only their Number items. Null arguments and other
 * codes are skipped.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Statistics;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * SUM函数<p>
 * 统计一组数值的和
 *
 */
public final class Sum extends Statistics {

	private static final long serialVersionUID = -9183533494632802607L;

	/**
	 * 函数名称
	 * @return "SUM"
	 */
	@Override
	public String name() {
		return "SUM";
	}

	/**
	 * 函数的详细描述
	 */
	@Override
	public String title() {
		return "统计一组数值的和";
	}

	/**
	 * 执行函数
	 */
	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		// Stays true until some number is added, so a call with only nulls, text or empty arrays
		// returns null rather than 0.0. For example, an array holding 2, text and null adds only
		// 2.
		boolean isNull = true;
		double retValue = 0.0;
		for (IASTNode param : parameters) {
			Object pVal = param.evaluate(context);
			if (pVal == null) {
				continue;
			}
			int pType = typeOf(context, param, pVal);
			switch (pType) {
			case 3:
			case 10:
				isNull = false;
				retValue += ((Number) pVal).doubleValue();
				break;
			case 11:
				ArrayData arr = (ArrayData) pVal;
				for (Object item : arr) {
					if (item != null && item instanceof Number) {
						isNull = false;
						retValue += ((Number) item).doubleValue();
					}
				}
				break;
			}
		}
		return (isNull) ? null : retValue;
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 3;
	}
	
    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }	
}
