/*
 * Exercises GridData through GridCellProvider. A small grid is filled cell by cell, wrapped as the
 * sheet "Sheet1", and read back through IWorksheet cell and region nodes, through SumIF and
 * through the grid's own object store. The helper grid() builds the shared fixture and sheet()
 * wraps any grid. Each test builds its own grid, so changes made in one test do not reach another.
 */
package com.cyvonia.np.syntax.grid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.cyvonia.np.grid.CellField;
import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.cell.CellExcpetion;
import com.cyvonia.np.syntax.cell.IRegionNode;
import com.cyvonia.np.syntax.cell.IWorksheet;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.stat.SumIF;
import com.cyvonia.np.syntax.interpret.Language;

class GridDataTest {

	/** A1:C3 with a number, a text, a date, an untyped number and A3:B3 merged */
	private static GridData grid() {
		GridData grid = new GridData(4, 4);
		set(grid, 1, 1, 3, "10");
		set(grid, 2, 1, 1, "x");
		set(grid, 3, 1, 5, "2020-03-05");
		set(grid, 1, 2, 0, "2.5");
		set(grid, 1, 3, 3, "7");
		set(grid, 2, 3, 3, "8");
		grid.merge(1, 3, 2, 3);
		return grid;
	}

	/**
	 * Each cell gets a type code as well as its text; the codes used here (3, 1, 5, 0) come back
	 * from node getType under other codes, as the first test shows.
	 */
	private static void set(GridData grid, int col, int row, int type, String data) {
		grid.getCellEx(col, row).setDataType(type);
		grid.setCellData(col, row, data);
	}

	private static IWorksheet sheet(GridData grid) throws CellExcpetion {
		// The map key is upper case while the lookup passes "sheet1", so find has to match the
		// name without regard to case for every test here to reach the sheet.
		GridCellProvider provider = new GridCellProvider(
				Collections.singletonMap("SHEET1", new GridSheetItem("Sheet1", grid)));
		return provider.find(null, null, "sheet1");
	}

	@Test
	void cellsReadTypedValuesByColumnAndRow() throws Exception {
		IWorksheet ws = sheet(grid());
		Object[] expected = { 10.0, "x", null, 2.5, null };
		String[] refs = { "A1", "B1", "C1", "A2", "C3" };
		// Node types differ from the stored codes: B1 stored with 1 reports 6 and C1 stored with 5
		// reports 2, while the untyped A2 and the empty C3 both report 0.
		int[] types = { 3, 6, 2, 0, 0 };
		for (int i = 0; i < refs.length; i++) {
			IASTNode node = ws.findCell(null, null, Position.valueOf(refs[i]), 0);
			assertEquals(types[i], node.getType(null), refs[i]);
			// C1 is skipped here because its value is a Calendar, checked field by field below
			// rather than by equality.
			if (i != 2)
				assertEquals(expected[i], node.evaluate(null), refs[i]);
		}
		Calendar date = (Calendar) ws.findCell(null, null, Position.valueOf("C1"), 0).evaluate(null);
		assertEquals(2020, date.get(Calendar.YEAR));
		assertEquals(5, date.get(Calendar.DAY_OF_MONTH));
		// With 1 as the last argument instead of 0, the absolute reference is written back with
		// the sheet name, giving Sheet1!$C$1.
		assertEquals("Sheet1!$C$1", ws.findCell(null, null, Position.valueOf("$C$1"), 1).interpret(null, Language.FORMULA, null));
		// A provider with no sheets has nothing to match, so find fails with CellExcpetion instead
		// of returning null.
		assertThrows(CellExcpetion.class, () -> new GridCellProvider(Collections.emptyMap()).find(null, null, "Nope"));
	}

	@Test
	void mergedFieldReadsOnlyItsTopLeftCell() throws Exception {
		GridData grid = grid();
		// Column 2 of row 3 lies inside the merge of A3:B3, so expandCell widens it to left 1, top
		// 3, right 2, bottom 3; the unmerged C3 expands to itself.
		CellField field = grid.expandCell(2, 3);
		assertArrayEquals(new int[] { 1, 3, 2, 3 }, new int[] { field.left, field.top, field.right, field.bottom });
		CellField single = grid.expandCell(3, 3);
		assertArrayEquals(new int[] { 3, 3, 3, 3 }, new int[] { single.left, single.top, single.right, single.bottom });

		IRegionNode region = (IRegionNode) sheet(grid).findRegion(null, null, "A3", "B3", 0);
		ArrayData values = region.evaluateRaw(null);
		assertEquals(7.0, values.get(0, 0));
		// B3 still holds the text 8 but is covered by the merge, so the region reads it as null
		// and only A3's 7 counts.
		assertNull(values.get(1, 0));
		assertEquals(11, region.getType(null));
		assertEquals("A3:B3", region.interpret(null, Language.FORMULA, null));
		// SUMIF's sum range: read 1 x 2 cells from the region's top-left corner
		ArrayData block = region.evaluateRaw(null, 1, 2);
		assertEquals(7.0, block.get(0, 0));
		// The second row of the block is A4, which was never set, so it reads null.
		assertNull(block.get(0, 1));
	}

	@Test
	void sumIfReadsItsSumRangeFromTheCorner() throws Exception {
		GridData grid = new GridData(3, 4);
		for (int row = 1; row <= 3; row++) {
			set(grid, 1, row, 3, String.valueOf(row * row));
			set(grid, 2, row, 3, String.valueOf(row * 10));
		}
		IWorksheet ws = sheet(grid);
		// SUMIF(A1:A3, ">3", B1:B2): the sum range grows to B1:B3 as in Excel
		Object sum = new SumIF().evalute(null, Arrays.asList(ws.findRegion(null, null, "A1", "A3", 0),
				new DataNode(null, ">3"), ws.findRegion(null, null, "B1", "B2", 0)));
		// A1:A3 holds 1, 4 and 9; only 4 and 9 pass >3, so the matching B2 and B3 add 20 + 30 =
		// 50, with B3 lying outside the given B1:B2.
		assertEquals(50.0, sum);
	}

	@Test
	void gridHoldsObjectsInsideItsBounds() {
		GridData grid = grid();
		Object formula = new Object();
		grid.setObj(3, 3, formula);
		assertSame(formula, grid.getObj(3, 3));
		assertNull(grid.getObj(2, 2));
		// Column 4 of a grid made with a count of 4 is out of range: reads return null, as does
		// row 4, while the write below throws.
		assertNull(grid.getObj(4, 1));
		assertNull(grid.getCellData(1, 4));
		assertThrows(IndexOutOfBoundsException.class, () -> grid.setObj(4, 1, formula));
		// Raising the column count to 5 makes column 4 writable and keeps the existing data, as
		// the check on A1 shows.
		grid.setColCount(5);
		grid.setObj(4, 1, formula);
		assertEquals("10", grid.getCellData(1, 1));
		assertSame(formula, grid.getObj(4, 1));
	}
}
