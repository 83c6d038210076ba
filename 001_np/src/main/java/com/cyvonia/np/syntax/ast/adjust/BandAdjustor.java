/*
 * Shared logic for shifting cell and region references on one sheet when rows or columns are
 * inserted or deleted. Subclasses supply moveFirst and moveLast, which map a start index and an
 * end index. adjust applies them to a CellNode's row or column, or to one axis of a RegionNode. It
 * compares the mapped first and last to detect a deleted reference, and writes back a new Position
 * or Region only when the bounds changed. The boolean result reports whether the node was
 * modified.
 */
package com.cyvonia.np.syntax.ast.adjust;

import com.cyvonia.np.syntax.ast.AdjustException;
import com.cyvonia.np.syntax.ast.IASTAdjustor;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.cell.CellNode;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.cell.Region;
import com.cyvonia.np.syntax.cell.RegionNode;

/**
 * 插入或删除行、列时调整指定页签的单元格与区域引用。序号从1开始，start为第一个插入或删除的行(列)。
 */
abstract class BandAdjustor implements IASTAdjustor {

	private final String sheetName;

	protected final int start;

	protected final int count;

	/** true为行，false为列 */
	private final boolean rows;

	protected BandAdjustor(String sheetName, int start, int count, boolean rows) {
		this.sheetName = sheetName;
		this.start = start;
		this.count = count;
		this.rows = rows;
	}

	/** 区域(或单元格)的起始序号调整后的值 */
	protected abstract int moveFirst(int first);

	/** 区域(或单元格)的结束序号调整后的值；小于调整后的起始序号时表示已被删除 */
	protected abstract int moveLast(int last);

	@Override
	public boolean adjust(IASTNode node) throws AdjustException {
		if (node instanceof CellNode) {
			CellNode cell = (CellNode) node;
			Position p = cell.getCellPosition();
			// 通配的方向不调整
			if (!sheetName.equalsIgnoreCase(cell.sheetName()) || (rows ? p.isRowWildcard() : p.isColWildcard()))
				return false;
			// A single cell is treated as a band one index wide, so it counts as deleted when
			// moveLast of its index falls below moveFirst of the same index.
			int index = rows ? p.row() : p.col();
			int moved = moveFirst(index);
			if (moveLast(index) < moved)
				throw new AdjustException(node.getToken(), "引用的单元格[" + p + "]已被删除。");
			if (moved == index)
				return false;
			cell.setCellPosition(rows ? new Position(p.col(), moved, p.options()) : new Position(moved, p.row(), p.options()));
			return true;
		} else if (node instanceof RegionNode) {
			RegionNode regionNode = (RegionNode) node;
			Region r = regionNode.getCellRegion();
			// 整行区域只随行调整，整列区域只随列调整
			if (!sheetName.equalsIgnoreCase(regionNode.sheetName()) || (rows ? r.isColMode() : r.isRowMode()))
				return false;
			int first = moveFirst(rows ? r.top() : r.left());
			int last = moveLast(rows ? r.bottom() : r.right());
			if (last < first)
				throw new AdjustException(node.getToken(), "引用的区域[" + r + "]已被删除。");
			// Only the adjusted axis changes, and relocate keeps the region's mode and absolute
			// markers, so an A1:B3 style region stays rectangular with its $ signs.
			Region moved = rows ? r.relocate(r.left(), first, r.right(), last) : r.relocate(first, r.top(), last, r.bottom());
			if (moved.left() == r.left() && moved.top() == r.top() && moved.right() == r.right() && moved.bottom() == r.bottom())
				return false;
			regionNode.setCellRegion(moved);
			return true;
		}
		return false;
	}
}
