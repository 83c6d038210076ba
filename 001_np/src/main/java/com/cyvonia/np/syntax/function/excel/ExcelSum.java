/*
 * Adds up its arguments into one double, evaluating each in turn. Array values contribute only
 * their Number items, while a value given directly adds its number, 1 or 0 for a logical value, or
 * the parsed number for text. Values of any other type, such as a Calendar, match no branch and
 * add nothing.
 */
package com.cyvonia.np.syntax.function.excel;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Statistics;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * EXCEL的SUM函数<p>
 * 按EXCEL的规则统计一组数值的和：直接给出的逻辑值按1/0计算、文本按数值解析，
 * 区域中仅统计数值，没有可统计的值时返回0。
 *
 */
public final class ExcelSum extends Statistics {

	private static final long serialVersionUID = 3316470738917006127L;

	/**
	 * 函数名称
	 * @return "SUM"，与EXCEL公式中的函数名一致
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
		return "按EXCEL规则统计一组数值的和";
	}

	/**
	 * 执行函数
	 */
	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		// A double accumulator, so SUM(1, 2) returns 3.0, and 0.0 when nothing was added.
		double retValue = 0.0;
		for (IASTNode param : parameters) {
			Object pVal = param.evaluate(context);
			// A null argument adds nothing and raises no error.
			if (pVal == null) {
				continue;
			}
			if (pVal instanceof ArrayData) {
				// Inside a range or an array, text and logical values are ignored.
				for (Object item : (ArrayData) pVal) {
					// Example: an array holding 1, "3" and TRUE adds only 1 here.
					if (item instanceof Number) {
						retValue += ((Number) item).doubleValue();
					}
				}
			} else if (pVal instanceof Number) {
				retValue += ((Number) pVal).doubleValue();
			} else if (pVal instanceof Boolean) {
				// TRUE given directly adds 1 and FALSE adds 0, unlike the same values inside an
				// array; so SUM(TRUE, "2") is 3.0.
				retValue += (Boolean) pVal ? 1 : 0;
			} else if (pVal instanceof String) {
				try {
					// Blanks around the text are trimmed, so " 2 " adds 2; blank text trims to
					// empty, fails to parse and raises the error below.
					retValue += Double.parseDouble(((String) pVal).trim());
				} catch (NumberFormatException e) {
					// The error carries the token of the offending argument, not of the SUM call.
					throw new SyntaxException(param.getToken(), "SUM()的参数必须为数值");
				}
			}
		}
		return retValue;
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
