/*
 * Column-insertion maps for BandAdjustor: any index at or after start moves right by count, so a
 * region whose left lies before start and whose right is at or after it grows.
 */
package com.cyvonia.np.syntax.ast.adjust;

/**
 * 插入列：从start起的列后移count个，区域包含start时扩大。
 */
public class InsertColsAdjustor extends BandAdjustor {

	public InsertColsAdjustor(String sheetName, int start, int count) {
		super(sheetName, start, count, false);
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
