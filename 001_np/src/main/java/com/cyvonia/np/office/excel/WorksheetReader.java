/*
 * Reads a POI sheet into grid data, shifting every cell one row and one column down so that grid
 * index 0 stays free for headers. Call setGridData and setFormulaConvertor first if needed, then
 * getGridData. It sizes the grid, then copies each cell's value; for formulas it hands the formula
 * text to the convertor and reads the cached result. Merged regions are replayed last.
 */
package com.cyvonia.np.office.excel;

import com.cyvonia.np.grid.GridCell;
import com.cyvonia.np.grid.GridData;

import java.text.SimpleDateFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.NumberToTextConverter;

/**
 * 工作表读取器：把Excel工作表(第0行第0列起)读入表格数据(第1行第1列起)。
 */
public class WorksheetReader {

	private Sheet sheet;

	private GridData gridData;

	private FormulaConvertor formulaConvertor;

	public WorksheetReader(Workbook workbook, Sheet sheet) {
		this.sheet = sheet;
	}

	public void setGridData(GridData gridData) {
		this.gridData = gridData;
	}

	public void setFormulaConvertor(FormulaConvertor formulaConvertor) {
		this.formulaConvertor = formulaConvertor;
	}

	/**
	 * 读取工作表，填入设置的表格数据(未设置时新建)并返回
	 */
	public GridData getGridData() {
		if (gridData == null)
			gridData = new GridData();

		// 第0行、第0列为表头，所以表格比工作表多一行一列
		int colCount = 1;
		// getLastCellNum is one past the last cell index (-1 for a row without cells), so +1 adds
		// the header column: a row with cells A to C gives 3 + 1 = 4 columns.
		for (Row row : sheet)
			colCount = Math.max(colCount, row.getLastCellNum() + 1);
		gridData.setColCount(Math.max(gridData.getColCount(), colCount));
		// getLastRowNum is zero-based, so add 2: a last row index of 4 lands at grid row 5, which
		// needs 6 rows. Both sizes only grow, so a supplied grid is never shrunk.
		gridData.setRowCount(Math.max(gridData.getRowCount(), sheet.getLastRowNum() + 2));

		for (Row row : sheet) {
			for (Cell cell : row) {
				GridCell gridCell = gridData.getCellEx(cell.getColumnIndex() + 1, row.getRowNum() + 1);
				CellType type = cell.getCellType();
				if (type == CellType.FORMULA) {
					if (formulaConvertor != null)
						formulaConvertor.setGridCellFormula(cell.getCellFormula(), gridCell);
					// Once the formula is recorded, the value is read by the cached result's type,
					// so the grid still shows the last computed value.
					type = cell.getCachedFormulaResultType();
				}
				readValue(cell, type, gridCell);
			}
		}

		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress range = sheet.getMergedRegion(i);
			// Both corners shift by one, like the cells.
			gridData.merge(range.getFirstColumn() + 1, range.getFirstRow() + 1, range.getLastColumn() + 1, range.getLastRow() + 1);
		}
		return gridData;
	}

	/** 按单元格(或公式结果)的类型读取值：数字为3，日期为5(yyyy-MM-dd)，文本为1，逻辑值记为"1"/"0" */
	private void readValue(Cell cell, CellType type, GridCell gridCell) {
		// Booleans set only the data and keep the data type; blanks, errors and any other type
		// leave the grid cell untouched.
		switch (type) {
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				gridCell.setDataType(5);
				// Only the date part is kept; the time of day is dropped.
				gridCell.setCellData(new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue()));
			} else {
				gridCell.setDataType(3);
				gridCell.setCellData(NumberToTextConverter.toText(cell.getNumericCellValue()));
			}
			break;
		case STRING:
			gridCell.setDataType(1);
			gridCell.setCellData(cell.getStringCellValue());
			break;
		case BOOLEAN:
			gridCell.setCellData(cell.getBooleanCellValue() ? "1" : "0");
			break;
		default:
			break;
		}
	}
}
