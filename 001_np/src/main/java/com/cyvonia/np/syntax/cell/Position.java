/*
 * Immutable 1-based cell coordinate with option bits, parsed from A1 text by valueOf and printed
 * back by toString. Ordering sorts by row first, then column, then option bits with the absolute
 * markers masked out. equals and hashCode use the same masked bits, so $A$1 and A1 are equal while
 * the wildcard bits still tell positions apart.
 */
package com.cyvonia.np.syntax.cell;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单元格位置：列号与行号均从1开始(A列为1)，先列后行。
 * <p>
 * 选项位：1 列绝对引用($A1)，2 行绝对引用(A$1)，4 未写列坐标([r]形式)，16 行通配，32 列通配。
 * 绝对引用标记只影响输出的文本，比较与相等不区分它们。
 */
public final class Position implements Comparable<Position>, Serializable {

	private static final long serialVersionUID = -2316412839517650236L;

	/**
	 * At most 7 letters and 9 digits keeps parseInt from overflowing. The letter group can still
	 * exceed int, and colIndex then reports -1.
	 */
	private static final Pattern A1 = Pattern.compile("(\\$?)([A-Za-z]{1,7})(\\$?)([0-9]{1,9})");

	private final int col;

	private final int row;

	private final int options;

	public Position(int col, int row) {
		this(col, row, 0);
	}

	public Position(int col, int row, int options) {
		this.col = col;
		this.row = row;
		this.options = options;
	}

	/**
	 * 解析A1形式的文本，如"B3"、"$B$3"、"aa10"
	 * @throws CellExcpetion 文本不是有效的单元格引用
	 */
	public static Position valueOf(String text) throws CellExcpetion {
		Matcher m = A1.matcher(text);
		// Row 0, as in A0, fails here, and so does a column name too large for int.
		if (!m.matches() || Cells.colIndex(m.group(2)) < 1 || Integer.parseInt(m.group(4)) < 1) {
			throw new CellExcpetion("无效的单元格引用：" + text);
		}
		// Example: "$B3" gives options 1, and "B$3" gives options 2.
		int options = (m.group(1).isEmpty() ? 0 : 1) | (m.group(3).isEmpty() ? 0 : 2);
		return new Position(Cells.colIndex(m.group(2)), Integer.parseInt(m.group(4)), options);
	}

	public int col() {
		return col;
	}

	public int row() {
		return row;
	}

	public int options() {
		return options;
	}

	public boolean isRowWildcard() {
		return (options & 16) != 0;
	}

	public boolean isColWildcard() {
		return (options & 32) != 0;
	}

	/**
	 * 按行优先排序：先比较行，再比较列
	 */
	@Override
	public int compareTo(Position o) {
		if (row != o.row)
			return row < o.row ? -1 : 1;
		if (col != o.col)
			return col < o.col ? -1 : 1;
		return Integer.compare(options & ~3, o.options & ~3);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Position && compareTo((Position) obj) == 0;
	}

	@Override
	public int hashCode() {
		return (row * 31 + col) * 31 + (options & ~3);
	}

	/**
	 * A1形式的文本，如"C3"、"$C$3"
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(8);
		if ((options & 1) != 0)
			buffer.append('$');
		buffer.append(Cells.colName(col));
		if ((options & 2) != 0)
			buffer.append('$');
		return buffer.append(row).toString();
	}
}
