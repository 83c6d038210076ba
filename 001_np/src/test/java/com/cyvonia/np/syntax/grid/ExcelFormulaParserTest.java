/*
 * Builds two sheets with typed numeric cells and resolves Excel-mode formulas through
 * GridCellProvider, checking their values, their Excel text and the parse errors for unknown
 * sheets. A parser without Excel mode, using the same cell provider, is checked for plain cell
 * references and for rejecting row-column coordinates.
 */
package com.cyvonia.np.syntax.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.function.FunctionProvider;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.FormulaParser;
import com.cyvonia.np.syntax.parser.ParseException;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Excel-mode formulas whose cell and region references the parser hands to the grid's cell provider. */
class ExcelFormulaParserTest {

	@Test
	void cellsAndRegionsGoToTheCellProviders() throws Exception {
		GridData sheet = new GridData(3, 3);
		GridData data = new GridData(2, 2);
		// Each triple is column, row, value, all 1-based, so Sheet1 holds A1=10, B1=20, A2=5 and
		// B2=7, and My Data holds A1=2.
		for (int[] v : new int[][] { { 1, 1, 10 }, { 2, 1, 20 }, { 1, 2, 5 }, { 2, 2, 7 } }) {
			sheet.getCellEx(v[0], v[1]).setDataType(3);
			sheet.setCellData(v[0], v[1], String.valueOf(v[2]));
		}
		data.getCellEx(1, 1).setDataType(3);
		data.setCellData(1, 1, "2");
		Map<String, GridSheetItem> sheets = new HashMap<>();
		sheets.put("SHEET1", new GridSheetItem("Sheet1", sheet));
		sheets.put("MY DATA", new GridSheetItem("My Data", data));
		GridCellProvider cells = new GridCellProvider(sheets);
		cells.setActiveWorksheet(null, "Sheet1");
		FormulaParser excel = new FormulaParser();
		excel.setExcelMode(true);
		excel.registerFunctionProvider(FunctionProvider.STAT_PROVIDER);
		excel.registerCellProvider(cells);
		// The leading = is accepted and $ does not change the value: 10 + 20 * 2 = 50.
		assertEquals(50.0, excel.parseEval("=$A$1+B1*'My Data'!A1", null).evaluate(null));
		// SUM(A1:B2) gives 42, and & joins it as text "42" with "!".
		assertEquals("42!", excel.parseEval("SUM(A1:B2)&\"!\"", null).evaluate(null));
		// Row 1 sums to 30, column A to 15, and A2 = 5 > 4 adds 1, giving 46.
		assertEquals(46.0, excel.parseEval("SUM(1:1)+SUM(A:A)+IF(A2>4,1,0)", null).evaluate(null));
		// Rendered back to Excel, operators get spaces and the sheet name with a space stays
		// quoted.
		assertEquals("A1:B2 = 'My Data'!A1 + $B2",
				excel.parseEval("A1:B2='My Data'!A1+$B2", null).interpret(null, Language.EXCEL, null));
		// An unknown sheet name fails parsing and the message includes the name.
		assertTrue(assertThrows(ParseException.class, () -> excel.parseEval("Nope!A1", null)).getMessage()
				.contains("Nope"));
		FormulaParser own = new FormulaParser();
		own.registerCellProvider(cells);
		// Without Excel mode the same references still resolve, and the result is the number 42.0
		// rather than text.
		assertEquals(42.0, own.parseEval("A1&B2", null).evaluate(null));
		// The grid cell provider rejects the row-column coordinate form with its own message.
		assertTrue(assertThrows(ParseException.class, () -> own.parseEval("[*/2 - 1, 3, [MDCODE]=\"hn\"]", null))
				.getMessage().contains("不支持行列坐标模式"));
	}
}
