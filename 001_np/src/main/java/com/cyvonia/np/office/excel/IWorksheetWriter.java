package com.cyvonia.np.office.excel;

/**
 * 工作表写入器
 */
public interface IWorksheetWriter {

	/**
	 * 注册单元格的附加处理
	 */
	void addCellOperater(ICellOperaterEx operater);

	/**
	 * 将表格数据写入工作表
	 */
	void writeWorkSheet();
}
