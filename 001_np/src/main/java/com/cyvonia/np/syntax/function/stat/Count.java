/*
 * Counts numeric values among the arguments and inside arrays, using the same type rules as the
 * averaging function.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Statistics;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 统计数值个数
 */
public final class Count extends Statistics {

	private static final long serialVersionUID = -784287375591222798L;

	@Override
	public String name() {
		return "COUNT";
	}

	@Override
	public String title() {
		return "统计数值出现的个数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		// Stays true until something is counted, so a call that finds no numbers returns null, not
		// 0.
		boolean isNull = true;
		int count = 0;
		for (IASTNode p : parameters) {
			Object value = p.evaluate(context);
			if (value == null)
				continue;
			int pType = typeOf(context, p, value);
			if (pType == 11) {
				ArrayData arr = (ArrayData) value;
				// An array with base type 3 or 10 counts its non-null items, and one with base
				// type 0 counts only its Number items. An array with any other base type counts
				// nothing.
				if (arr.baseType() == 3 || arr.baseType() == 10) {
					for (Object item : arr) {
						if (item == null)
							continue;
						count++;
						isNull = false;
					}
				} else if (arr.baseType() == 0) {
					for (Object item : arr) {	// 对于类型不确切的数组，仅统计数值
						if (item instanceof Number) {
							count++;
							isNull = false;
						}
					}
				}
			} else if (pType == 3 || pType == 10) {
				if (value != null) {
					count++;
					isNull = false;
				}
			}
		}
		// The count is returned as a Double. Two scalars of type code 3 plus an array of base type
		// 10 holding {5, null} give 3.0.
		return isNull ? null : Double.valueOf(count);
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 3;
	}

	@Override
	public int getNumScale() {
		return 0;
	}

}
