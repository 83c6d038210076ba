/*
 * Checks A1-style references. Position parses and prints single cells with column letters and
 * optional $ markers. Region orders two corners into a top-left to bottom-right range, or into a
 * band of whole rows or whole columns. Malformed text raises CellExcpetion, positions sort row by
 * row, and Cells.printSheetName adds quotes where a sheet name needs them. Columns and rows count
 * from 1.
 */
package com.cyvonia.np.syntax.cell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class CellReferenceTest {

	@Test
	void positionReadsAndPrintsA1Text() throws CellExcpetion {
		String[] texts = { "B3", "$B$3", "AA10", "$Z1", "A$1", "XFD1048576" };
		// Each pair is column then row for the text at the same index; XFD1048576 is 16384 columns
		// by 1048576 rows.
		int[][] colRow = { { 2, 3 }, { 2, 3 }, { 27, 10 }, { 26, 1 }, { 1, 1 }, { 16384, 1048576 } };
		for (int i = 0; i < texts.length; i++) {
			Position p = Position.valueOf(texts[i]);
			assertArrayEquals(colRow[i], new int[] { p.col(), p.row() }, texts[i]);
			assertEquals(texts[i], p.toString());
		}
		// Lower-case letters are accepted and printed in upper case.
		assertEquals("B3", Position.valueOf("b3").toString());
		// Column letters count without a zero digit: 52 = 26 + 26 gives AZ, 702 = 26 * 26 + 26
		// gives ZZ, and 703 moves on to AAA.
		assertEquals("AZ1", new Position(52, 1).toString());
		assertEquals("ZZ7", new Position(702, 7).toString());
		assertEquals("AAA7", new Position(703, 7).toString());
		// the $ markers only change the text: $B$3 and B3 are the same cell
		assertEquals(new Position(2, 3), Position.valueOf("$B$3"));
	}

	@Test
	void regionReadsAndPrintsA1Text() throws CellExcpetion {
		Region r = Region.createRegion("A1", "C2");
		assertEquals("A1:C2", r.toString());
		// The order is left, top, right, bottom, column count, row count, then cell count: a
		// region 3 wide and 2 high has 6 cells.
		assertArrayEquals(new int[] { 1, 1, 3, 2, 3, 2, 6 },
				new int[] { r.left(), r.top(), r.right(), r.bottom(), r.colSize(), r.rowSize(), r.size() });
		// Corners may be given in any order. Each $ marker stays with its own coordinate, so
		// "$B$3","A1" prints as "A1:$B$3".
		assertEquals("A1:C2", Region.createRegion("C2", "A1").toString());
		assertEquals("A1:C2", Region.createRegion("C1", "A2").toString());
		assertEquals("A1:$B$3", Region.createRegion("$B$3", "A1").toString());
		// Columns and rows are ordered separately: the left column B comes from the second corner
		// and the top row 10 from the first.
		assertEquals("B10:AA11", Region.createRegion("AA10", "B11").toString());

		// Digits alone make a row band, and letters alone make a column band, again accepted in
		// lower case.
		Region rows = Region.createRegion("5", "$3");
		assertTrue(rows.isRowMode());
		assertEquals("$3:5", rows.toString());
		Region cols = Region.createRegion("c", "A");
		assertTrue(cols.isColMode());
		assertEquals("A:C", cols.toString());
		// Relocating a column band keeps it a column band; here A:C becomes A:D.
		assertEquals("A:D", cols.relocate(1, 1, 4, 1).toString());
	}

	@Test
	void badReferencesAreRejected() {
		// Rejected: row 0, row before column, empty text, a column without a row, trailing letters
		// and a negative row.
		for (String text : Arrays.asList("B0", "3B", "", "B", "A1B", "B-3")) {
			assertThrows(CellExcpetion.class, () -> Position.valueOf(text), text);
		}
		// Mixing a column band with a row band or with a cell, or putting a space inside a
		// reference, is also rejected.
		assertThrows(CellExcpetion.class, () -> Region.createRegion("A", "3"));
		assertThrows(CellExcpetion.class, () -> Region.createRegion("A1", "C"));
		assertThrows(CellExcpetion.class, () -> Region.createRegion("A1", "C 2"));
	}

	@Test
	void positionsSortRowByRow() {
		// Positions order by row first, then by column, so B1 and C1 come before A2.
		TreeSet<Position> set = new TreeSet<>(Arrays.asList(new Position(3, 1), new Position(1, 2), new Position(2, 1)));
		assertEquals("[B1, C1, A2]", set.toString());
	}

	@Test
	void sheetPrefixIsQuotedWhereExcelNeedsIt() {
		StringBuilder buffer = new StringBuilder();
		// Plain and CJK names print as they are. A space, an apostrophe or an all-digit name
		// forces single quotes, and an apostrophe inside is doubled. Each name is followed by "!".
		for (String name : Arrays.asList("Sheet1", "工作表2", "My Data", "Bob's", "2024")) {
			Cells.printSheetName(name, buffer);
		}
		assertEquals("Sheet1!工作表2!'My Data'!'Bob''s'!'2024'!", buffer.toString());
	}
}
