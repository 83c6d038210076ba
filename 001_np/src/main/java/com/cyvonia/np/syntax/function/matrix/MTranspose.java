/*
 * Registers MTRANSPOSE, which copies its array argument into a new ArrayData with the two indexes
 * swapped and keeps the base type. One-dimensional arrays and single-column arrays are special
 * cases that turn into each other.
 */
package com.cyvonia.np.syntax.function.matrix;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 返回数组的转置矩阵
 */
public final class MTranspose extends Function {
	private static final long serialVersionUID = 8445102767372137645L;

	public MTranspose() {
		this.parameters().add(new Parameter("array", 11, "数组"));
	}

	@Override
	public final String category() {
		return "矩阵函数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		Object value = parameters.get(0).evaluate(context);
		if (value == null) {
			return null;
		}
		// A value that is not an ArrayData raises a SyntaxException instead of failing on the cast
		// below.
		if (!(value instanceof ArrayData)) {
			throw new SyntaxException("函数参数错误，只能为区域或数组");
		}
		ArrayData array = (ArrayData) value;
		ArrayData result;
		int i, j;
		// For example, the one-dimensional {a, b, c} becomes a two-dimensional array with xSize 1
		// and ySize 3. Transposing that result takes the next branch and gives back the
		// one-dimensional {a, b, c}.
		if (array.ySize() == 0) {
			result = new ArrayData(array.baseType(), 1, array.xSize());
			for (i = 0; i < array.xSize(); i++) {
				result.set(0, i, array.get(i));
			}
		} else if (array.xSize() == 1) {
			result = new ArrayData(array.baseType(), array.ySize());
			for (j = 0; j < array.ySize(); j++) {
				result.set(j, array.get(0, j));
			}
		} else {
			// In the general case an m by n array becomes n by m, with result (j, i) taken from
			// source (i, j).
			result = new ArrayData(array.baseType(), array.ySize(), array.xSize());
			for (j = 0; j < array.ySize(); j++) {
				for (i = 0; i < array.xSize(); i++) {
					result.set(j, i, array.get(i, j));
				}
			}
		}
		return result;
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) {
		return 11;
	}

	@Override
	public String name() {
		return "MTRANSPOSE";
	}

	@Override
	public String title() {
		return "返回矩阵的转置矩阵";
	}
}
