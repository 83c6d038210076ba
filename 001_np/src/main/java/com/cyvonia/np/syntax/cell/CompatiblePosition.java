/*
 * Immutable value holding a Position together with a per-axis offset and multiplier. It does no
 * computation itself; whoever reads the getters applies the mapping.
 */
package com.cyvonia.np.syntax.cell;

/**
 * 行列坐标模式([r, c]形式)的位置：通配值w对应的实际序号为 (int)(w * multiply) + offset
 */
public final class CompatiblePosition {

	private final Position position;

	/**
	 * Offsets and multipliers are kept separately for columns and rows, so each wildcard axis can
	 * map differently.
	 */
	private final int colOffset;

	private final int rowOffset;

	private final double colMultiply;

	private final double rowMultiply;

	public CompatiblePosition(Position position, int colOffset, int rowOffset, double colMultiply,
			double rowMultiply) {
		this.position = position;
		this.colOffset = colOffset;
		this.rowOffset = rowOffset;
		this.colMultiply = colMultiply;
		this.rowMultiply = rowMultiply;
	}

	public Position getPosition() {
		return position;
	}

	public int getColOffset() {
		return colOffset;
	}

	public int getRowOffset() {
		return rowOffset;
	}

	public double getColMultiply() {
		return colMultiply;
	}

	public double getRowMultiply() {
		return rowMultiply;
	}
}
