/*
 * Checks Excel export and import in both xls and xlsx. ExcelExportor writes the sheets given by
 * ISheetDescriptor objects to a path and appends the extension. ExcelImportor reads a file back
 * and asks a factory for one descriptor per sheet name. sheet() builds a descriptor over a
 * GridData and a map of formulas keyed "col,row", so one helper serves as both export source and
 * import target. Files go in a JUnit temporary directory, and the tests check values, types,
 * merges, formulas, print settings, sheet names and the error for a damaged file.
 */
package com.cyvonia.np.syntax.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.grid.GridData;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelExportorTest {

	@TempDir
	Path dir;

	/**
	 * The formula map is captured by reference, so expressions the importer sets land in the
	 * caller's map.
	 */
	private static SheetDescriptorAdapter sheet(String name, GridData grid, Map<String, String> formulas) {
		return new SheetDescriptorAdapter() {
			public String name() {
				return name;
			}

			public GridData grid() {
				return grid;
			}

			public String getExpression(int col, int row) {
				return formulas.get(col + "," + row);
			}

			public void setExpression(int col, int row, String expression) {
				formulas.put(col + "," + row, expression);
			}
		};
	}

	private static void set(GridData grid, int col, int row, int type, String data) {
		grid.getCellEx(col, row).setDataType(type);
		grid.setCellData(col, row, data);
	}

	@Test
	void valuesTypesMergesAndFormulasRoundTrip() throws Exception {
		for (String ext : new String[] { "xls", "xlsx" }) {
			// The grid is 4 columns by 3 rows, as the counts read back show.
			GridData grid = new GridData(4, 3);
			set(grid, 1, 1, 1, "text");
			set(grid, 2, 1, 3, "2.5");
			set(grid, 3, 1, 5, "2024-02-29");
			set(grid, 1, 2, 0, "7");
			// The merge must come back so that cell (3,2) expands to a range starting at column 2.
			grid.merge(2, 2, 3, 2);
			Map<String, String> formulas = new HashMap<>();
			formulas.put("3,2", "B1*A2");
			// The valid formula is exported as a formula. The one POI cannot parse ends up as the
			// text of cell (1,1), replacing "text".
			formulas.put("1,1", "A1+(");
			new ExcelExportor(Arrays.<ISheetDescriptor>asList(sheet("S", grid, formulas)).iterator(), ext)
					.export(dir.resolve("v").toString());

			Map<String, String> read = new HashMap<>();
			List<GridData> grids = new ArrayList<>();
			// The factory makes a fresh grid for each sheet name and records it, so the test can
			// inspect what was read.
			new ExcelImportor(name -> {
				GridData g = new GridData();
				grids.add(g);
				return sheet(name, g, read);
			}).read(dir.resolve("v." + ext).toString());

			GridData g = grids.get(0);
			assertEquals(4, g.getColCount(), ext);
			assertEquals(3, g.getRowCount(), ext);
			// a formula POI cannot parse is written as text
			assertEquals("'=A1+(", g.getCellData(1, 1), ext);
			assertEquals(1, g.getCellEx(1, 1).getDataType());
			assertEquals("2.5", g.getCellData(2, 1));
			assertEquals(3, g.getCellEx(2, 1).getDataType());
			assertEquals("2024-02-29", g.getCellData(3, 1));
			assertEquals(5, g.getCellEx(3, 1).getDataType());
			assertEquals("7", g.getCellData(1, 2));
			assertEquals("B1*A2", read.get("3,2"));
			// Only the valid formula is read back as an expression.
			assertEquals(1, read.size());
			assertEquals(2, g.expandCell(3, 2).left, ext);
		}
	}

	@Test
	void printOptionsAndSheetNames() throws Exception {
		for (String ext : new String[] { "xls", "xlsx" }) {
			SheetDescriptorAdapter a = sheet("a", new GridData(2, 2), new HashMap<>());
			// Sheet "a" asks for landscape, A4 and fit to all columns, so it reads back as fit
			// width 1 and fit height 0.
			a.properties().setProperty(PrintOptionHandler.PRT_OPT_ORIENTAION, "HORIZONTAL");
			a.properties().setProperty(PrintOptionHandler.PRT_OPT_PAPER_SIZE, "A4");
			a.properties().setProperty(PrintOptionHandler.PRT_OPT_FIT_MODE, "ALL_COLUMNS");
			// "A" differs from "a" only in case and is renamed "A_1". It fits all rows, giving
			// width 0 and height 1.
			SheetDescriptorAdapter b = sheet("A", new GridData(2, 2), new HashMap<>());
			b.properties().setProperty(PrintOptionHandler.PRT_OPT_FIT_MODE, "ALL_ROWS");
			// An empty name is replaced by "report".
			SheetDescriptorAdapter c = sheet("", new GridData(1, 1), new HashMap<>());
			new ExcelExportor(Arrays.<ISheetDescriptor>asList(a, b, c).iterator(), ext).export(dir.resolve("p").toString());

			try (InputStream in = new FileInputStream(dir.resolve("p." + ext).toFile());
					Workbook workbook = WorkbookFactory.create(in)) {
				// sheet names differing only in case are made unique
				assertEquals("A_1", workbook.getSheetName(1), ext);
				assertEquals("report", workbook.getSheetName(2));
				Sheet sheet = workbook.getSheetAt(0);
				PrintSetup setup = sheet.getPrintSetup();
				assertTrue(setup.getLandscape());
				assertEquals(PrintSetup.A4_PAPERSIZE, setup.getPaperSize());
				assertTrue(sheet.getFitToPage());
				assertEquals(1, setup.getFitWidth(), ext);
				assertEquals(0, setup.getFitHeight(), ext);
				setup = workbook.getSheetAt(1).getPrintSetup();
				assertEquals(0, setup.getFitWidth(), ext);
				assertEquals(1, setup.getFitHeight(), ext);
			}
		}
		SheetDescriptorAdapter bad = sheet("x", new GridData(1, 1), new HashMap<>());
		bad.properties().setProperty(PrintOptionHandler.PRT_OPT_FIT_MODE, "all_columns");
		// Fit-mode values are case-sensitive: the lower-case form throws IllegalArgumentException
		// as soon as the handler is built.
		assertThrows(IllegalArgumentException.class, () -> new PrintOptionHandler(bad));
	}

	@Test
	void damagedFileIsReported() throws Exception {
		// Three bytes are not a workbook, so reading fails and the failure is raised as
		// ExcelException with a fixed message.
		java.nio.file.Files.write(dir.resolve("bad.xlsx"), new byte[] { 1, 2, 3 });
		ExcelException e = assertThrows(ExcelException.class,
				() -> new ExcelImportor(name -> null).read(dir.resolve("bad.xlsx").toString()));
		assertEquals("导入文件出错", e.getMessage());
	}
}
