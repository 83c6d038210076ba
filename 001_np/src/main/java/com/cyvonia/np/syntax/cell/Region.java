/*
 * Immutable rectangular, whole-row or whole-column range with a marker for each edge. createRegion
 * picks the mode from the shape of both end texts and parses each end through Position.valueOf
 * with a filler column or row. create orders the ends so that left <= right and top <= bottom, and
 * each end's markers move with it. relocate keeps the mode and markers, and toString prints the
 * form that matches the mode.
 */
package com.cyvonia.np.syntax.cell;

import java.io.Serializable;

/**
 * 单元格区域：矩形区域(A1:B3)、整行区域(3:5)或整列区域(A:C)，序号从1开始。
 * 整行区域的左右列都取1，整列区域的上下行都取1，使用时由调用者换成实际的范围。
 */
public final class Region implements Serializable {

	private static final long serialVersionUID = 4717232896431305158L;

	private static final int RECT = 0;

	private static final int ROWS = 1;

	private static final int COLS = 2;

	private final int left;

	private final int top;

	private final int right;

	private final int bottom;

	private final int mode;

	/**
	 * 绝对引用标记：1 左列，2 上行，4 右列，8 下行
	 */
	private final int absolute;

	/**
	 * 矩形区域，参数不做调整(right小于left时区域为空)
	 */
	public Region(int left, int top, int right, int bottom) {
		this(left, top, right, bottom, RECT, 0);
	}

	private Region(int left, int top, int right, int bottom, int mode, int absolute) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.mode = mode;
		this.absolute = absolute;
	}

	/**
	 * 由区域两端的文本建立区域，两端可以颠倒：("A1", "B3")、("$B$3", "A1")、("3", "5")整行、("A", "C")整列
	 * @throws CellExcpetion 文本无效，或两端形式不一致(如"A"与"3")
	 */
	public static Region createRegion(String startCell, String endCell) throws CellExcpetion {
		if (startCell.matches("\\$?[0-9]+") && endCell.matches("\\$?[0-9]+"))
			return create(Position.valueOf("A" + startCell), Position.valueOf("A" + endCell), ROWS);
		if (startCell.matches("\\$?[A-Za-z]+") && endCell.matches("\\$?[A-Za-z]+"))
			return create(Position.valueOf(startCell + "1"), Position.valueOf(endCell + "1"), COLS);
		return create(Position.valueOf(startCell), Position.valueOf(endCell), RECT);
	}

	private static Region create(Position start, Position end, int mode) {
		Position l = start.col() <= end.col() ? start : end;
		Position r = (l == start) ? end : start;
		Position t = start.row() <= end.row() ? start : end;
		Position b = (t == start) ? end : start;
		// Left and top come from whichever end is smaller on that axis. For ("$B$3", "A1"), left A
		// and top 1 carry no markers, while right B and bottom 3 each carry one, which gives
		// absolute 12.
		int absolute = (l.options() & 1) | (t.options() & 2) | ((r.options() & 1) << 2) | ((b.options() & 2) << 2);
		return new Region(l.col(), t.row(), r.col(), b.row(), mode, absolute);
	}

	/**
	 * 同一形式(含绝对引用标记)、新边界的区域
	 */
	public Region relocate(int left, int top, int right, int bottom) {
		return new Region(left, top, right, bottom, mode, absolute);
	}

	public int left() {
		return left;
	}

	public int top() {
		return top;
	}

	public int right() {
		return right;
	}

	public int bottom() {
		return bottom;
	}

	public int colSize() {
		return right - left + 1;
	}

	public int rowSize() {
		return bottom - top + 1;
	}

	public int size() {
		return colSize() * rowSize();
	}

	public boolean isRowMode() {
		return mode == ROWS;
	}

	public boolean isColMode() {
		return mode == COLS;
	}

	/**
	 * 区域文本：A1:B3、3:5、A:C
	 */
	@Override
	public String toString() {
		if (mode == ROWS)
			return ((absolute & 2) != 0 ? "$" : "") + top + ":" + ((absolute & 8) != 0 ? "$" : "") + bottom;
		if (mode == COLS)
			return ((absolute & 1) != 0 ? "$" : "") + Cells.colName(left) + ":" + ((absolute & 4) != 0 ? "$" : "")
					+ Cells.colName(right);
		// The low two bits feed the top-left Position, and bits 4 and 8 shift down to the
		// bottom-right one.
		return new Position(left, top, absolute & 3) + ":" + new Position(right, bottom, absolute >> 2);
	}
}
