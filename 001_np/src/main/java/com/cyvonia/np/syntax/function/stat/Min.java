/*
 * Mirrors MAX but keeps the running minimum in a local that starts as null. Scalars with type code
 * 3 or 10 are compared directly. Arrays with type code 11 feed all their items when the base type
 * is 3 or 10, and only their Number items when it is 0. Null arguments and other codes are
 * ignored, so a call with nothing comparable returns null.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Statistics;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * MIN函数<p>
 * 返回一组数组的最小值，忽略文本及布尔值
 *
 */
public final class Min extends Statistics {

	private static final long serialVersionUID = 590867228679165316L;

	/**
	 * 函数名称
	 * @return "MIN"
	 */
	@Override
	public String name() {
		return "MIN";
	}

	/**
	 * 函数的详细描述
	 */
	@Override
	public String title() {
		return "返回一组数组的最小值，忽略文本及布尔值";
	}
	
	/**
	 * Null ranks as greater than every value here, so the first non-null item always replaces the
	 * initial null minimum. Non-null values are compared as numbers, whatever their Number
	 * classes.
	 */
	private static boolean isLess(Object value1, Object value2) {
		if (value1 == value2) {
			return false;
		}
		if (value2 == null) {
			return true;
		}
		if (value1 == null) {
			return false;
		}
		// Values of different Number classes are compared by value. For example, 1 against a
		// current minimum of 4 compares negative, and 1 becomes the minimum.
		return DataType.compare((Number) value1, (Number) value2, -1000) < 0;
	}

	/**
	 * 执行函数
	 */
	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		Object min = null;
		for (IASTNode param : parameters) {
			Object value = param.evaluate(context);
			if (value == null) {
				continue;
			}
			int pType = typeOf(context, param, value);
			if (pType == 11) {
				ArrayData arr = (ArrayData) value;
				if (arr.baseType() == 3
						|| arr.baseType() == 10) {
					for (Object item : arr) {
						// Null items never pass isLess, whether min is null or set, so they cannot
						// replace the running minimum.
						if (isLess(item, min)) {
							min = item;
						}
					}
				} else if (arr.baseType() == 0) {
					// 不定类型数组只比较其中的数值
					for (Object item : arr) {
						if (item instanceof Number && isLess(item, min)) {
							min = item;
						}
					}
				}
			} else if (pType == 3 || pType == 10) {
				if (isLess(value, min)) {
					min = value;
				}
			}
		}
		return min;
	}
	
    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return 3;
    }
	
}
