/*
 * Callback the writer runs on each written cell, after its value has been set.
 */
package com.cyvonia.np.office.excel;

import com.cyvonia.np.grid.GridCell;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 写入工作表时对单元格的附加处理，在单元格的值写入之后调用
 */
public interface ICellOperaterEx {

	void handle(GridCell gridCell, Cell cell);
}
