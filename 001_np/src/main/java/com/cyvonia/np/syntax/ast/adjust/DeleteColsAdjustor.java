/*
 * Column-deletion maps for BandAdjustor: indices past the deleted block move left by count, and an
 * index inside it maps to first start and last start - 1, which marks deletion.
 */
package com.cyvonia.np.syntax.ast.adjust;

/**
 * 删除从start起的count个列：其后的列前移，区域缩小，引用已删除的单元格时抛出AdjustException。
 */
public class DeleteColsAdjustor extends BandAdjustor {

	public DeleteColsAdjustor(String sheetName, int start, int count) {
		super(sheetName, start, count, false);
	}

	@Override
	protected int moveFirst(int first) {
		return first < start ? first : Math.max(start, first - count);
	}

	@Override
	protected int moveLast(int last) {
		if (last < start)
			return last;
		return last >= start + count ? last - count : start - 1;
	}
}
