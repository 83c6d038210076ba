package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.parser.IContext;

/**
 * 单元格提供者：为公式解析提供页签
 */
public interface ICellProvider {

	/**
	 * 未写页签前缀的引用所在的页签，没有时返回null
	 */
	IWorksheet activeWorksheet(IContext context, String groupKey) throws CellExcpetion;

	/**
	 * 按名称查找页签
	 */
	IWorksheet find(IContext context, String groupKey, String sheetName) throws CellExcpetion;
}
