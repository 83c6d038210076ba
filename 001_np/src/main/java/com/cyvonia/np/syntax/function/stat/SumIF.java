/*
 * Implements SUMIF on StatIFFunction's filter loop by adding each matching Number to a running
 * total held on the instance, which beginStat resets for every evaluation.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.IMultiInstance;

/**
 * SUMIF
 *
 */
public final class SumIF extends StatIFFunction implements IMultiInstance {
	
	private static final long serialVersionUID = 1L;
	private double total;
	/**
	 * Remains true while no matching value is a Number, making endStat return null instead of 0.0.
	 */
	private boolean isNull;

	@Override
	protected void beginStat(ArrayData statValues) {
		isNull = true;
		total = 0.0;
	}

	@Override
	protected void statValue(Object value) {
		if (value instanceof Number) {
			isNull = false;
			total += ((Number) value).doubleValue();
		}
	}

	@Override
	protected Object endStat() {
		return (isNull) ? null : total;
	}

	@Override
	public String name() {
		return "SUMIF";
	}

	@Override
	public String title() {
		return "对区域中符合指定条件的值求和。详细用法参考Excel帮助。";
	}

	
}
