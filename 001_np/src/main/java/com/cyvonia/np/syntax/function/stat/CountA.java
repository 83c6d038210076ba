/*
 * Counts every non-null value among the arguments, including each non-null array item, whatever
 * its type. The result is an int and is 0 when nothing is found.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.cell.IRegionNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Statistics;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 计算不为空的单元格个数
 */
public final class CountA extends Statistics {

	private static final long serialVersionUID = 1L;

	@Override
	public String name() {
		return "CountA";
	}

	@Override
	public String title() {
		return "计算区域中不为空的单元格的个数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		int count = 0;
		for (IASTNode p : parameters) {
			Object value;
			// Region arguments are read with evaluateRaw instead of evaluate, and whatever that
			// raw read returns is what gets counted.
			if (p instanceof IRegionNode)
				value = ((IRegionNode) p).evaluateRaw(context);
			else
				value = p.evaluate(context);
			if (value instanceof ArrayData) {
				ArrayData arrData = (ArrayData) value;
				for (Object item : arrData) {
					if (item != null)
						count++;
				}
			} else {
				if (value != null)
					count++;
			}
		}
		return count;
	}

	@Override
	public int getNumScale() {
		return 0;
	}

}
