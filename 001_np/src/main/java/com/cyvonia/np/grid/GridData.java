/*
 * Grid of lazily created GridCell objects, stored as rows of columns, plus a list of merged
 * regions. Reads check bounds and return null for empty or outside positions. Writes go through
 * getCellEx, which creates the cell on first use. Resizing rebuilds the array and keeps only cells
 * that lie inside both the old and new sizes.
 */
package com.cyvonia.np.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格数据：由GridCell组成的矩形表格，按(列, 行)访问。
 * <p>
 * 第0列与第0行为表头，数据单元格的列号与行号从1开始，所以A1:C3的表格列数与行数都是4。
 * 读取表格之外的位置得到null；写入表格之外的位置(setCellData、setObj)抛出IndexOutOfBoundsException，
 * 表格不会因此扩大。
 */
public class GridData {

	private int colCount;

	private int rowCount;

	/**
	 * 按[行][列]存放，单元格在第一次用到时建立
	 */
	private GridCell[][] cells;

	/**
	 * 合并区域
	 */
	private List<CellField> fields = new ArrayList<>();

	public GridData() {
		this(0, 0);
	}

	/**
	 * @param colCount 列数，含第0列
	 * @param rowCount 行数，含第0行
	 */
	public GridData(int colCount, int rowCount) {
		this.colCount = colCount;
		this.rowCount = rowCount;
		this.cells = new GridCell[rowCount][colCount];
	}

	public int getColCount() {
		return colCount;
	}

	/**
	 * 改变列数，保留仍在表格中的单元格
	 */
	public void setColCount(int colCount) {
		resize(colCount, rowCount);
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * 改变行数，保留仍在表格中的单元格
	 */
	public void setRowCount(int rowCount) {
		resize(colCount, rowCount);
	}

	private void resize(int newColCount, int newRowCount) {
		GridCell[][] newCells = new GridCell[newRowCount][newColCount];
		for (int row = 0; row < Math.min(rowCount, newRowCount); row++) {
			// Only cell references are copied, so retained GridCell objects are the same
			// instances. Shrinking and then growing again loses the cells that fell outside.
			System.arraycopy(cells[row], 0, newCells[row], 0, Math.min(colCount, newColCount));
		}
		cells = newCells;
		colCount = newColCount;
		rowCount = newRowCount;
	}

	private boolean contains(int col, int row) {
		return col >= 0 && row >= 0 && col < colCount && row < rowCount;
	}

	/**
	 * 表格中的单元格，不会返回null
	 * @throws IndexOutOfBoundsException 位置在表格之外
	 */
	public GridCell getCellEx(int col, int row) {
		// There is no contains check here, so an outside position fails on the array access with
		// ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException.
		GridCell cell = cells[row][col];
		if (cell == null) {
			cell = new GridCell(col, row);
			cells[row][col] = cell;
		}
		return cell;
	}

	public String getCellData(int col, int row) {
		// contains is tested before indexing, so outside positions return null instead of
		// throwing.
		return (contains(col, row) && cells[row][col] != null) ? cells[row][col].getCellData() : null;
	}

	/**
	 * 设置单元格文本，数据类型不变
	 */
	public void setCellData(int col, int row, String data) {
		getCellEx(col, row).setCellData(data);
	}

	/**
	 * 单元格附带的对象，没有时为null
	 */
	public Object getObj(int col, int row) {
		return (contains(col, row) && cells[row][col] != null) ? cells[row][col].obj : null;
	}

	public void setObj(int col, int row, Object obj) {
		getCellEx(col, row).obj = obj;
	}

	/**
	 * 合并单元格
	 */
	public void merge(int left, int top, int right, int bottom) {
		// Regions are stored as given, with no check for bounds or overlap.
		fields.add(new CellField(left, top, right, bottom));
	}

	/**
	 * 所有合并区域
	 */
	public List<CellField> getCellFields() {
		return fields;
	}

	/**
	 * 覆盖该位置的合并区域；未合并时为该单元格自身
	 */
	public CellField expandCell(int col, int row) {
		// Regions are searched in the order they were merged, and the first containing one wins.
		// After merge(1, 1, 2, 3), expandCell(2, 2) returns that region. expandCell(4, 4) returns
		// a new (4, 4, 4, 4), which is not added to the list.
		for (CellField field : fields) {
			if (col >= field.left && col <= field.right && row >= field.top && row <= field.bottom) {
				return field;
			}
		}
		return new CellField(col, row, col, row);
	}
}
