/*
 * Counts the values passed on by the inherited conditional statistics, whatever their type, and
 * returns 0 when none pass.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.IMultiInstance;

/**
 * 统计某个区域内符合指定条件的数量
 */
public final class CountIF extends StatIFFunction implements IMultiInstance {

	private static final long serialVersionUID = 1L;
	private int count;

	public CountIF() {
		// Removes the inherited parameter at index 2 from this function's declared parameter list.
		parameters().remove(2);
	}

	@Override
	protected void beginStat(ArrayData statValues) {
		count = 0;
	}

	@Override
	protected void statValue(Object value) {
		count++;
	}

	@Override
	protected Object endStat() {
		return count;
	}

	@Override
	public String name() {
		return "COUNTIF";
	}

	@Override
	public String title() {
		return "统计某个区域内符合指定条件的单元格数量。详细用法参考Excel帮助。";
	}

	@Override
	public int getNumScale() {
		return 0;
	}

}
