package com.cyvonia.np.syntax.excel;

/**
 * 调整打印的设置缩放的模式。
 */
public enum FitToPageMode {
	/**
	 * DEFAULT and NONE both leave the sheet's fit-to-page settings unchanged.
	 */
	DEFAULT,
	/**
	 * 没有适应到页面
	 */
	NONE,
	/**
	 * 表格在一页打印
	 */
	ALL,
	/**
	 * 列在一页打印
	 */
	ALL_COLUMNS,
	/**
	 * 行在一页上
	 */
	ALL_ROWS 
}
