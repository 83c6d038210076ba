package com.cyvonia.np.office.excel;

import com.cyvonia.np.grid.GridCell;

/**
 * 读取工作表时对公式单元格的处理
 */
public interface FormulaConvertor {

	/**
	 * @param cellFormula Excel单元格中的公式(不带"=")
	 * @param gridCell 对应的表格单元格
	 */
	void setGridCellFormula(String cellFormula, GridCell gridCell);
}
