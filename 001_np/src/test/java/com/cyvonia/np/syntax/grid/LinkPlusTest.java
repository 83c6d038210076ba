/*
 * Parses the & operator between two cell references of another sheet and checks that it becomes
 * the sum of every cell in the rectangle they span, both in value and in formula text.
 */
package com.cyvonia.np.syntax.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.FormulaParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LinkPlusTest {

	@Test
	void sumsTheRectangleBetweenTwoCells() throws Exception {
		GridData data = new GridData(3, 3);
		int[][] in = { { 1, 1, 10 }, { 2, 1, 20 }, { 1, 2, 5 }, { 2, 2, 7 } };
		for (int[] v : in) {
			data.getCellEx(v[0], v[1]).setDataType(3);
			data.setCellData(v[0], v[1], String.valueOf(v[2]));
		}
		Map<String, GridSheetItem> sheets = new HashMap<>();
		sheets.put("SHEET1", new GridSheetItem("Sheet1", new GridData(3, 3)));
		sheets.put("SHEET2", new GridSheetItem("Sheet2", data));
		GridCellProvider provider = new GridCellProvider(sheets);
		// Sheet1 is active and empty, so the result can only come from the Sheet2 cells named by
		// the prefix.
		provider.setActiveWorksheet(null, "Sheet1");
		FormulaParser parser = new FormulaParser();
		parser.registerCellProvider(provider);

		// the added cells keep the sheet prefix of the left cell
		IExpression expr = parser.parseEval("Sheet2!A1&Sheet2!B2", null);
		// A1 10 + B1 20 + A2 5 + B2 7 = 42.
		assertEquals(42.0, ((Number) expr.evaluate(null)).doubleValue());
		assertEquals("(Sheet2!A1+Sheet2!B1+Sheet2!A2+Sheet2!B2)", expr.interpret(null, Language.FORMULA, null));

		// a single cell sums to itself
		expr = parser.parseEval("Sheet2!B2&Sheet2!B2", null);
		// B2 to B2 spans one cell, so the sum is B2's 7 alone.
		assertEquals(7.0, ((Number) expr.evaluate(null)).doubleValue());
		assertEquals("(Sheet2!B2)", expr.interpret(null, Language.FORMULA, null));
	}
}
