/*
 * Row-insertion maps for BandAdjustor: with start 5 and count 2, rows 3..8 become 3..10, and a
 * cell in row 5 moves to row 7.
 */
package com.cyvonia.np.syntax.ast.adjust;

/**
 * 插入行：从start起的行后移count个，区域包含start时扩大。
 */
public class InsertRowsAdjustor extends BandAdjustor {

	public InsertRowsAdjustor(String sheetName, int start, int count) {
		super(sheetName, start, count, true);
	}

	@Override
	protected int moveFirst(int first) {
		return first >= start ? first + count : first;
	}

	@Override
	protected int moveLast(int last) {
		return last >= start ? last + count : last;
	}
}
