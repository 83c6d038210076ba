/*
 * Tests values against a fixed number: a Number is compared as a double through DataType.compare
 * and CriticaFilterFactory.test, and any other value, null included, passes only a NOT_EQUAL
 * criterion.
 */
package com.cyvonia.np.syntax.function.stat.critica;

import com.cyvonia.np.syntax.DataType;

/**
 * 数值条件：与数值比较，非数值的值只满足不等于条件
 */
public class NumberFilter implements ICriticaFilter {

	private final double value;

	private final int operator;

	public NumberFilter(double value, int operator) {
		this.value = value;
		this.operator = operator;
	}

	@Override
	public boolean filter(Object v) {
		if (!(v instanceof Number))
			return operator == NOT_EQUAL;
		return CriticaFilterFactory.test(DataType.compare(((Number) v).doubleValue(), value), operator);
	}
}
