/*
 * Returns the last non-null value, scanning arguments from the end and each array from its last
 * element backward. Only explanation and formula rendering are supported.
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
 * 求最后一个非空数
 */
public final class Last extends Statistics {

	private static final long serialVersionUID = 2895639368738820174L;

	@Override
	public String name() {
		return "LAST";
	}

	@Override
	public String title() {
		return "返回参数的最后一个非空值";
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		if (parameters != null) {
			// The declared type is that of the last argument whose type code is not 0, or 0 if
			// there is none.
			for (int i = parameters.size() - 1; i >= 0; i--) {
				int type = parameters.get(i).getType(context);
				if (type != 0)
					return type;
			}
		}
		return 0;
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		for (int i = parameters.size() - 1; i >= 0; i--) {
			IASTNode p = parameters.get(i);
			Object value = p.evaluate(context);
			if (value == null)
				continue;
			if (!(value instanceof ArrayData))
				return value;
			ArrayData arr = (ArrayData) value;
			// A ySize of 0 means the array is read through a single index, from xSize-1 down to 0.
			if (arr.ySize() == 0) {
				for (int x = arr.xSize() - 1; x >= 0; x--) {
					Object item = arr.get(x);
					if (item != null)
						return item;
				}
			} else {
				// Otherwise rows are walked from the last y and, within each row, columns from the
				// last x. For a 2-by-2 array whose (1,1) is null and whose (0,1) is c, the result
				// is c.
				for (int y = arr.ySize() - 1; y >= 0; y--) {
					for (int x = arr.xSize() - 1; x >= 0; x--) {
						Object item = arr.get(x, y);
						if (item != null)
							return item;
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean support(Language lang) {
		return lang == Language.EXPLAIN || lang == Language.FORMULA;	//不支持对数据库的解析
	}

}
