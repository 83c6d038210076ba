/*
 * Averages the values accepted by the inherited conditional statistics, keeping a running total
 * and count in fields that beginStat resets.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.IMultiInstance;

/**
 * 计算某个区域内满足给定条件的所有单元格的平均值（算术平均值）
 */
public final class AvgIF extends StatIFFunction implements IMultiInstance {

	private static final long serialVersionUID = 1L;
	private double total;
	private int count;

	@Override
	protected void beginStat(ArrayData statValues) {
		total = 0.0;
		count = 0;
	}

	@Override
	protected void statValue(Object value) {
		// Non-numeric values are ignored, so they change neither the total nor the count.
		if (value instanceof Number) {
			total += ((Number) value).doubleValue();
			count++;
		}
	}

	@Override
	protected Object endStat() {
		// Null when no number was seen; values 2 and 5 give 3.5.
		return count == 0 ? null : Double.valueOf(total / count);
	}

	@Override
	public String name() {
		return "AVGIF";
	}

	@Override
	public String[] aliases() {
		return new String[] {"AVERAGEIF"};
	}

	@Override
	public String title() {
		return "计算某个区域内满足给定条件的所有单元格的平均值（算术平均值）。详细用法参考Excel帮助。";
	}

	@Override
	public int getNumScale() {
		return -100;
	}

}
