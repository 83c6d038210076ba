/*
 * Writes grid data to a POI sheet, mirroring the reader: grid row r, column c (from 1) goes to
 * sheet row r-1, column c-1, and grid index 0 is skipped. Each cell's value is written by data
 * type, then every registered operater runs on that cell in registration order. Merged fields
 * become merged regions once all cells exist. The date style is created on first use and cached in
 * the style map under DATE_STYLE.
 */
package com.cyvonia.np.office.excel;

import com.cyvonia.np.grid.CellField;
import com.cyvonia.np.grid.GridCell;
import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 工作表写入器：把表格数据(第1行第1列起)写入Excel工作表(第0行第0列起)。
 */
public class WorksheetWriter implements IWorksheetWriter {

	/** 日期样式在样式映射中的键 */
	private static final String DATE_STYLE = "date";

	private Workbook workbook;

	private Sheet sheet;

	private GridData gridData;

	/** 样式映射，由同一工作薄的所有工作表共用 */
	private Map<Object, CellStyle> styleMap;

	private List<ICellOperaterEx> operaters = new ArrayList<ICellOperaterEx>();

	@SuppressWarnings("unchecked")
	public WorksheetWriter(Workbook workbook, Sheet sheet, GridData gridData, Map styleMap) {
		this.workbook = workbook;
		this.sheet = sheet;
		this.gridData = gridData;
		this.styleMap = styleMap;
	}

	@Override
	public void addCellOperater(ICellOperaterEx operater) {
		operaters.add(operater);
	}

	@Override
	public void writeWorkSheet() {
		for (int rowNum = 1; rowNum < gridData.getRowCount(); rowNum++) {
			// POI rows are zero-based, and grid row 1 is the first data row.
			Row row = sheet.createRow(rowNum - 1);
			for (int colNum = 1; colNum < gridData.getColCount(); colNum++) {
				// Every position gets a cell, so the operaters can set a formula on an empty one.
				Cell cell = row.createCell(colNum - 1);
				GridCell gridCell = gridData.getCellEx(colNum, rowNum);
				writeValue(gridCell, cell);
				// Operaters run after writeValue, so they see the value and style and may override
				// them.
				for (ICellOperaterEx operater : operaters)
					operater.handle(gridCell, cell);
			}
		}

		for (CellField field : gridData.getCellFields()) {
			// POI accepts only merged regions of two or more cells.
			if (field.right > field.left || field.bottom > field.top)
				sheet.addMergedRegion(new CellRangeAddress(field.top - 1, field.bottom - 1, field.left - 1, field.right - 1));
		}
	}

	/** 按数据类型写入单元格的值：1 文本，5 日期，其他能解析为数字时写数字，否则写文本 */
	private void writeValue(GridCell gridCell, Cell cell) {
		String data = gridCell.getCellData();
		// Empty data leaves the cell blank, but the operaters still run on it.
		if (StringUtils.isEmpty(data))
			return;

		switch (gridCell.getDataType()) {
		case 1:
			cell.setCellValue(data);
			break;
		case 5:
			cell.setCellValue(gridCell.getDate());
			cell.setCellStyle(getDateStyle());
			break;
		default:
			// Any other type, such as 3, is tried as a number; when getFloat gives NaN the
			// original text is written instead.
			double value = gridCell.getFloat();
			if (Double.isNaN(value))
				cell.setCellValue(data);
			else
				cell.setCellValue(value);
			break;
		}
	}

	private CellStyle getDateStyle() {
		// Created once and then reused for every later date in any sheet that shares the same map.
		CellStyle style = styleMap.get(DATE_STYLE);
		if (style == null) {
			style = workbook.createCellStyle();
			style.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
			styleMap.put(DATE_STYLE, style);
		}
		return style;
	}
}
