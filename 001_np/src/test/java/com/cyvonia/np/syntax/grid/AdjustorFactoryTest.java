/*
 * Parses Excel-mode formulas against two sheets, then applies adjustors that insert or delete rows
 * and columns or rename a sheet. Each step checks how many reference nodes changed and the
 * rewritten formula text. The same expression is adjusted in place again and again, so each step
 * starts from the previous result.
 */
package com.cyvonia.np.syntax.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.ast.AdjustException;
import com.cyvonia.np.syntax.ast.AdjustorFactory;
import com.cyvonia.np.syntax.ast.IASTAdjustor;
import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.function.FunctionProvider;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.FormulaParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AdjustorFactoryTest {

	/** Parses in the sheet Sheet1, beside the sheet "My Data" */
	private static IExpression parse(String formula) throws Exception {
		// Keys are upper-case sheet names while the items keep their display names, so adjustors
		// can name sheets in any case.
		Map<String, GridSheetItem> sheets = new HashMap<>();
		sheets.put("SHEET1", new GridSheetItem("Sheet1", new GridData(10, 10)));
		sheets.put("MY DATA", new GridSheetItem("My Data", new GridData(10, 10)));
		GridCellProvider provider = new GridCellProvider(sheets);
		// Unqualified references belong to the active sheet, Sheet1.
		provider.setActiveWorksheet(null, "Sheet1");
		FormulaParser parser = new FormulaParser();
		parser.setExcelMode(true);
		parser.registerFunctionProvider(FunctionProvider.EXCEL_PROVIDER);
		parser.registerCellProvider(provider);
		return parser.parseEval(formula, null);
	}

	/** Applies the adjustor, checks the count of changed nodes, and returns the new text */
	private static String adjust(IExpression expr, IASTAdjustor adjustor, int changed) throws Exception {
		// adjust changes the expression in place and returns how many nodes it rewrote.
		assertEquals(changed, expr.adjust(adjustor));
		return expr.interpret(null, Language.FORMULA, null);
	}

	@Test
	void insertedAndDeletedRowsMoveCells() throws Exception {
		IExpression expr = parse("A1+B3");
		// Inserting 2 rows at row 2 moves B3 to B5, while A1, above the insertion, stays.
		assertEquals("A1 + B5", adjust(expr, AdjustorFactory.insertRows("sheet1", 2, 2), 1));
		// Deleting rows 3 and 4 brings B5 back to B3, and an insertion on the other sheet changes
		// nothing.
		assertEquals("A1 + B3", adjust(expr, AdjustorFactory.deleteRows("Sheet1", 3, 2), 1));
		assertEquals("A1 + B3", adjust(expr, AdjustorFactory.insertRows("My Data", 1, 1), 0));
		assertEquals("A1 + C3", adjust(expr, AdjustorFactory.insertCols("Sheet1", 2, 1), 1));
		// Deleting rows 2 and 3 removes the row that C3 is on, so adjust throws and the message
		// names the cell.
		AdjustException e = assertThrows(AdjustException.class, () -> expr.adjust(AdjustorFactory.deleteRows("Sheet1", 2, 2)));
		assertTrue(e.getMessage().startsWith("引用的单元格[C3]已被删除。"), e.getMessage());
	}

	@Test
	void regionsGrowShrinkAndFollowRenames() throws Exception {
		IExpression expr = parse("SUM(B2:C6)+'My Data'!C3+SUM(3:4)");
		// Inserting 2 rows at row 3 stretches B2:C6 to C8 and moves whole rows 3:4 to 5:6, while
		// the reference to the other sheet stays.
		assertEquals("sum(B2:C8) + 'My Data'!C3 + sum(5:6)", adjust(expr, AdjustorFactory.insertRows("Sheet1", 3, 2), 2));
		assertEquals("sum(B2:C6) + 'My Data'!C3 + sum(3:4)", adjust(expr, AdjustorFactory.deleteRows("Sheet1", 3, 2), 2));
		// whole rows do not move with columns
		assertEquals("sum(B2:B6) + 'My Data'!C3 + sum(3:4)", adjust(expr, AdjustorFactory.deleteCols("Sheet1", 3, 1), 1));
		// An insertion on My Data moves only its own reference, C3 to C4. After the rename the new
		// name has no space, so it is written without quotes.
		assertEquals("sum(B2:B6) + 'My Data'!C4 + sum(3:4)", adjust(expr, AdjustorFactory.insertRows("my data", 1, 1), 1));
		assertEquals("sum(B2:B6) + Totals!C4 + sum(3:4)", adjust(expr, AdjustorFactory.renameSheet("MY DATA", "Totals"), 1));
		// Deleting columns A to C covers all of B2:B6, so the region is reported as deleted.
		AdjustException e = assertThrows(AdjustException.class, () -> expr.adjust(AdjustorFactory.deleteCols("Sheet1", 1, 3)));
		assertTrue(e.getMessage().startsWith("引用的区域[B2:B6]已被删除。"), e.getMessage());
	}
}
