/*
 * Builds a GridCalcCenter with two sheets and dependent formulas, runs execute, and checks the
 * computed values, the single cycle message sent to the listener and the errors for unknown
 * sheets. The results are then exported to xlsx and xls, read back with ExcelImportor and
 * calculated again to the same values. A values-only export is checked to carry no formulas.
 */
package com.cyvonia.np.syntax.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.excel.ExcelImportor;
import com.cyvonia.np.syntax.excel.SheetDescriptorAdapter;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridCalcCenterTest {

	@TempDir
	Path dir;

	/** Sheet1: A1=10, B1=20, A2=5, B2=7, C1..C3 formulas in untyped cells; Data: a cross-sheet formula and a cycle */
	private static GridCalcCenter center(List<String> errors) throws GridCalcException {
		GridCalcCenter center = new GridCalcCenter();
		// The listener collects each message so the test can count the cycle reports.
		center.registerListener((message, e) -> errors.add(message));
		GridData g1 = new GridData(4, 4);
		int[][] in = { { 1, 1, 10 }, { 2, 1, 20 }, { 1, 2, 5 }, { 2, 2, 7 } };
		for (int[] v : in) {
			g1.getCellEx(v[0], v[1]).setDataType(3);
			g1.setCellData(v[0], v[1], String.valueOf(v[2]));
		}
		// addSheet returns indices in the order sheets are added.
		assertEquals(0, center.addSheet("Sheet1", g1));
		assertEquals(1, center.addSheet("Data", new GridData(3, 2)));
		center.addFormula("Sheet1", new Position(3, 1), "A1+B1");
		center.addFormula("Sheet1", new Position(3, 2), "A2+B2");
		center.addFormula("Sheet1", new Position(3, 3), "SUM(A1:C2)");
		// Formulas can name a sheet in any case or address it by index; Data!B1 = B1+1 refers to
		// itself and forms the cycle.
		center.addFormula("data", new Position(1, 1), "Sheet1!C3*2");
		center.addFormula(1, new Position(2, 1), "B1+1");
		return center;
	}

	private static double number(GridCalcCenter center, String sheet, int col, int row) throws GridCalcException {
		// Cell results are stored as text, so they are parsed back into numbers.
		return Double.parseDouble(center.getSheetData(sheet).getCellData(col, row));
	}

	@Test
	void calculatesAcrossSheetsAndReportsCycles() throws Exception {
		List<String> errors = new ArrayList<>();
		GridCalcCenter center = center(errors);
		center.execute();
		// C1 = 10 + 20 = 30 and C2 = 5 + 7 = 12, both stored with ".0".
		assertEquals("30.0", center.getSheetData(0).getCellData(3, 1));
		assertEquals("12.0", center.getSheetData("SHEET1").getCellData(3, 2));
		// the SUM reads the untyped formula results as numbers
		assertEquals("84.0", center.getSheetData(0).getCellData(3, 3));
		assertEquals(168.0, number(center, "Data", 1, 1));
		// The self-referencing cell is reported once and calculated from its empty self as 0 + 1 =
		// 1.
		assertEquals(1.0, number(center, "Data", 2, 1));
		assertEquals(1, errors.size());
		assertEquals("由于计算时遇到循环路径，强制从[DATA!B1]单元格开始计算。当前循环路径为：[DATA!B1]", errors.get(0));

		// A sheet name differing only in case counts as a duplicate.
		assertThrows(GridCalcException.class, () -> center.addSheet("SHEET1", new GridData(1, 1)));
		// An unknown sheet in addFormula fails at once. An unknown sheet inside a formula is
		// accepted when added and fails only at execute, with a message naming the cell; that
		// formula replaces Data!A1's.
		GridCalcException e = assertThrows(GridCalcException.class, () -> center.addFormula("Nope", new Position(1, 1), "1"));
		assertEquals("查找页签[Nope]不存在。", e.getMessage());
		center.addFormula("Data", new Position(1, 1), "Nope!A1");
		e = assertThrows(GridCalcException.class, center::execute);
		assertTrue(e.getMessage().startsWith("无法解析[Data!A1]"), e.getMessage());
	}

	@Test
	void exportsAndImportsValuesAndFormulas() throws Exception {
		GridCalcCenter center = center(new ArrayList<>());
		center.execute();
		for (String ext : new String[] { "xlsx", "xls" }) {
			Path file = dir.resolve("out." + ext);
			// Formulas are exported along with values by default, which the checks below rely on.
			center.export(file.toString());

			Map<String, GridData> grids = new LinkedHashMap<>();
			Map<String, Map<Position, String>> formulas = new LinkedHashMap<>();
			// The importer asks the factory for a descriptor per sheet name; the LinkedHashMaps
			// keep sheet order, and the TreeMap orders formulas by position.
			new ExcelImportor(name -> {
				GridData grid = new GridData();
				Map<Position, String> f = new TreeMap<>();
				grids.put(name, grid);
				formulas.put(name, f);
				return new SheetDescriptorAdapter() {
					public String name() {
						return name;
					}

					public GridData grid() {
						return grid;
					}

					public String getExpression(int col, int row) {
						return null;
					}

					public void setExpression(int col, int row, String expression) {
						f.put(new Position(col, row), expression);
					}
				};
			}).read(file.toString());

			assertEquals("[Sheet1, Data]", grids.keySet().toString(), ext);
			// Values come back without the ".0" that the calculation stored.
			assertEquals("10", grids.get("Sheet1").getCellData(1, 1), ext);
			assertEquals("84", grids.get("Sheet1").getCellData(3, 3), ext);
			assertEquals("168", grids.get("Data").getCellData(1, 1), ext);
			// POI renders the .xls formulas again; spaces and the case of names may differ
			assertEquals("{C1=A1+B1,C2=A2+B2,C3=SUM(A1:C2)}", formulas.get("Sheet1").toString().replace(" ", "").toUpperCase(), ext);
			assertTrue(formulas.get("Data").get(new Position(1, 1)).replace(" ", "").startsWith("Sheet1!C3*2"), ext);

			// the imported sheets and formulas calculate to the same values
			GridCalcCenter again = new GridCalcCenter();
			for (String name : grids.keySet()) {
				again.addSheet(name, grids.get(name));
				for (Map.Entry<Position, String> f : formulas.get(name).entrySet())
					again.addFormula(name, f.getKey(), f.getValue());
			}
			again.execute();
			assertEquals(84.0, number(again, "Sheet1", 3, 3), ext);
			assertEquals(168.0, number(again, "Data", 1, 1), ext);
		}

		// With formula export off, the file holds only values, so the importer reports no
		// expressions.
		center.setExprotFormula(false);
		center.export(dir.resolve("values").toString());
		List<String> found = new ArrayList<>();
		new ExcelImportor(name -> new SheetDescriptorAdapter() {
			public String name() {
				return name;
			}

			public GridData grid() {
				return new GridData();
			}

			public String getExpression(int col, int row) {
				return null;
			}

			public void setExpression(int col, int row, String expression) {
				found.add(expression);
			}
		}).read(dir.resolve("values").toString());
		assertEquals(0, found.size());
	}
}
