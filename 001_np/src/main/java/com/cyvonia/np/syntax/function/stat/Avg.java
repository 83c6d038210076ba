/*
 * Averages the numeric arguments and looks inside arrays. It yields null rather than zero when
 * nothing was counted. The Excel form of the function is named AVERAGE.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Statistics;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 计算平均值
 */
public final class Avg extends Statistics {

	private static final long serialVersionUID = -6285556800188261261L;

	@Override
	public String name() {
		return "AVG";
	}

	@Override
	public String[] aliases() {
		return new String[] {"AVERAGE"};
	}

	@Override
	protected String nameOf(Language lang, Object info) throws InterpretException {
		if (lang == Language.EXCEL)
			return "AVERAGE";
		return super.nameOf(lang, info);
	}

	@Override
	public String title() {
		return "计算参数的平均值";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		int count = 0;
		double total = 0.0;
		for (IASTNode p : parameters) {
			Object value = p.evaluate(context);
			if (value == null)
				continue;
			int pType = typeOf(context, p, value);
			// An array with base type 3 or 10 adds every non-null item, and one with base type 0
			// adds only its Number items. An array with any other base type contributes nothing.
			if (pType == 11) {
				ArrayData arr = (ArrayData) value;
				if (arr.baseType() == 3 || arr.baseType() == 10) {
					for (Object item : arr) {
						if (item == null)
							continue;
						count++;
						total += ((Number) item).doubleValue();
					}
				} else if (arr.baseType() == 0) {
					for (Object item : arr) {	// 对于类型不确切的数组，仅统计数值
						if (item instanceof Number) {
							count++;
							total += ((Number) item).doubleValue();
						}
					}
				}
			} else if (pType == 3 || pType == 10) {
				// Reached only for scalars with type code 3 or 10; scalars of any other type are
				// skipped without error.
				count++;
				total += ((Number) value).doubleValue();
			}
		}
		// Arguments 2, null and an array {4, null} of base type 3 give a count of 2 and a total of
		// 6, so the result is 3.0. If nothing was counted, the result is null and no division by
		// zero occurs.
		return count == 0 ? null : Double.valueOf(total / count);
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 3;
	}

	@Override
	public int getNumScale() {
		return -100;
	}

}
