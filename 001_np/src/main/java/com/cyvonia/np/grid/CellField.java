/*
 * Mutable inclusive cell rectangle that GridData stores as a merged region and returns from
 * expandCell.
 */
package com.cyvonia.np.grid;

/**
 * 单元格所在的合并区域；未合并的单元格自成一个区域(left == right, top == bottom)。
 * 只有左上角的单元格带有数据。
 */
public class CellField {

	public int left;

	public int top;

	public int right;

	public int bottom;

	public CellField(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
