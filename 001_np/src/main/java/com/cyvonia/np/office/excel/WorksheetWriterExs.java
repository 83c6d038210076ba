/*
 * Writer for xlsx workbooks; it narrows the constructor to XSSF types and inherits all writing
 * behaviour unchanged.
 */
package com.cyvonia.np.office.excel;

import com.cyvonia.np.grid.GridData;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 2007格式(xlsx)工作表的写入器
 */
public class WorksheetWriterExs extends WorksheetWriter {

	public WorksheetWriterExs(XSSFWorkbook workbook, XSSFSheet sheet, GridData gridData, Map styleMap) {
		super(workbook, sheet, gridData, styleMap);
	}
}
