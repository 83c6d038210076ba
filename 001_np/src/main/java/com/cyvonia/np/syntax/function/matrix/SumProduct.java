/*
 * Implements SUMPRODUCT over any number of array arguments. Each argument is evaluated to an
 * ArrayData, check enforces matching sizes and picks the arithmetic, and then the products of the
 * elements at each position are summed. A base type of 10 in any argument selects BigDecimal
 * arithmetic; otherwise doubles are used. Both paths read one-dimensional arrays with get(x) and
 * two-dimensional ones with get(x, y).
 */
package com.cyvonia.np.syntax.function.matrix;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 将指定的数组序列相乘，再将得到的数组中的所有元素求和
 */
public final class SumProduct extends Function {
	private static final long serialVersionUID = -440404515516844392L;

	public SumProduct() {
		this.parameters().add(new Parameter("array", 11, "数组"));
	}

	@Override
	public final String category() {
		return "矩阵函数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		// Only one parameter is declared, but isInfiniteParameter lets callers pass more. An empty
		// argument list is rejected here.
		if (parameters.size() == 0) {
			throw new SyntaxException("至少需要有一个参数！");
		}
		List<ArrayData> datas = new ArrayList<ArrayData>(parameters.size());
		for (IASTNode child : parameters) {
			ArrayData data = (ArrayData) child.evaluate(context);
			// A null argument makes the whole result null, and the later arguments are not
			// evaluated.
			if (data == null) {
				return null;
			}
			datas.add(data);
		}
		int baseType = check(datas);
		ArrayData array = datas.get(0);
		int xSize = array.xSize();
		int ySize = array.ySize();
		int x, y;
		Object o;
		if (baseType == 10) {
			BigDecimal result = new BigDecimal(0);
			if (ySize <= 0) {
				for (x = 0; x < xSize; x++) {
					BigDecimal val = new BigDecimal(1);
					for (ArrayData data : datas) {
						// Each array goes through toBigDecimalArray before its element is read, so
						// the instanceof test below sees the converted element.
						data = data.toBigDecimalArray();
						o = data.get(x);
						// A null or non-BigDecimal element makes the product for this position 0.
						// For example, {1, null} and {2, 3} give 1*2 + 0 = 2.
						if (o == null || !(o instanceof BigDecimal)) {
							val = new BigDecimal(0);
							break;
						} else {
							val = val.multiply((BigDecimal) o);
						}
					}
					result = result.add(val);
				}
			} else {
				for (x = 0; x < xSize; x++) {
					for (y = 0; y < ySize; y++) {
						BigDecimal val = new BigDecimal(1);
						for (ArrayData data : datas) {
							data = data.toBigDecimalArray();
							o = data.get(x, y);
							if (o == null || !(o instanceof BigDecimal)) {
								val = new BigDecimal(0);
								break;
							} else {
								val = val.multiply((BigDecimal) o);
							}
						}
						result = result.add(val);
					}
				}
			}
			return result;
		}
		double result = 0;
		if (ySize <= 0) {
			// For example, {1, 2, 3} and {4, 5, 6} give 4 + 10 + 18 = 32. A null or non-Number
			// element zeroes only its own term.
			for (x = 0; x < xSize; x++) {
				double val = 1;
				for (ArrayData data : datas) {
					o = data.get(x);
					if (o == null || !(o instanceof Number)) {
						val = 0;
						break;
					} else {
						val *= ((Number) o).doubleValue();
					}
				}
				result += val;
			}
		} else {
			for (x = 0; x < xSize; x++) {
				for (y = 0; y < ySize; y++) {
					double val = 1;
					for (ArrayData data : datas) {
						o = data.get(x, y);
						if (o == null || !(o instanceof Number)) {
							val = 0;
							break;
						} else {
							val *= ((Number) o).doubleValue();
						}
					}
					result += val;
				}
			}
		}
		return result;
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) {
		return 3;
	}

	@Override
	public String name() {
		return "SUMPRODUCT";
	}

	@Override
	public String title() {
		return "将指定的数组序列相乘，再将得到的数组中的所有元素求和";
	}

	@Override
	public boolean isInfiniteParameter() {
		return true;
	}

	@Override
	public boolean support(Language lang) {
		if (lang == Language.SQL || lang == Language.JavaScript) {
			return false;
		}
		return true;
	}

	/**
	 * Dimensions come from the first array, and every later array must match both its xSize and
	 * its ySize. The base type is the first array's unless a later array has type 10.
	 */
	private int check(List<ArrayData> datas) throws SyntaxException {
		ArrayData data = datas.get(0);
		int xSize = data.xSize();
		int ySize = data.ySize();
		int baseType = data.baseType();
		for (int i = 1; i < datas.size(); i++) {
			data = datas.get(i);
			if (data.xSize() != xSize || data.ySize() != ySize) {
				throw new SyntaxException("参与运算的数组的维度不相同");
			}
			if (data.baseType() == 10) {
				baseType = 10;
			}
		}
		return baseType;
	}
}
