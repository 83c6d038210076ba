/*
 * Checks WildcardExpander against a stub sheet. RowSheet is both the worksheet and the cell
 * provider, and each cell it returns is a RowCell whose value is its own row number. The parser
 * registers the provider and parses a formula with a * wildcard, and a WildcardRange added to the
 * expression limits which rows the wildcard covers. The expander then builds one fixed expression
 * per row that exists on the sheet and leaves the parsed expression unchanged. A formula with no
 * wildcard, and a cell built without parsing, give the other two outcomes.
 */
package com.cyvonia.np.syntax.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Expression;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.FormulaParser;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WildcardExpanderTest {

	/** A sheet of rows 1..5 whose cells hold their row number, as a library caller's worksheet gives it */
	static final class RowSheet implements IWorksheet, ICellProvider {
		public String name() {
			return "S";
		}

		/**
		 * Both findCell forms return a RowCell. The Position form first wraps the position as a
		 * CompatiblePosition, and the other ignores the restrictions.
		 */
		public IASTNode findCell(IContext context, Token token, Position pos, int cellOptions) {
			return new RowCell(token, this, new CompatiblePosition(pos, 0, 0, 1, 1), cellOptions);
		}

		public IASTNode findCell(IContext context, Token token, CompatiblePosition pos, int cellOptions,
				List<IASTNode> restrictions) {
			return new RowCell(token, this, pos, cellOptions);
		}

		/**
		 * The stub has no regions, so any range reference fails.
		 */
		public IASTNode findRegion(IContext context, Token token, String startCell, String endCell, int cellOptions)
				throws CellExcpetion {
			throw new CellExcpetion("no regions");
		}

		/**
		 * There is only one sheet, so every lookup returns this one.
		 */
		public IWorksheet activeWorksheet(IContext context, String groupKey) {
			return this;
		}

		public IWorksheet find(IContext context, String groupKey, String sheetName) {
			return this;
		}
	}

	static final class RowCell extends WildcardCellNode {
		private static final long serialVersionUID = 1L;

		RowCell(Token token, IWorksheet workSheet, CompatiblePosition position, int options) {
			super(token, workSheet, position, options);
		}

		public int getType(IContext context) {
			return 3;
		}

		/**
		 * The value is the row number as a double, so the cell in row 2 times 2 gives 4.0.
		 */
		public Object evaluate(IContext context) {
			return (double) position.row();
		}

		/**
		 * With no rows given, it covers rows 1 to 5. Rows past 5 are dropped, and the column
		 * always comes from this cell. The positions come back as an unordered set.
		 */
		public Set<Position> expandWildcards(IContext context, List<Integer> rows, List<Integer> cols) {
			Set<Position> positions = new HashSet<>();
			for (int row : rows == null ? Arrays.asList(1, 2, 3, 4, 5) : rows)
				if (row <= 5)
					positions.add(new Position(position.col(), row));
			return positions;
		}

		/**
		 * The replacement keeps this cell's column and uses only the given row, so it no longer
		 * holds a wildcard.
		 */
		public IASTNode replaceWildcard(IContext context, int col, int row) {
			return new RowCell(getToken(), workSheet, new CompatiblePosition(new Position(position.col(), row), 0, 0, 1, 1), 0);
		}
	}

	/**
	 * Pairs each expression's formula text with its value, as "text=value".
	 */
	private static List<String> texts(List<IExpression> exprs) throws Exception {
		List<String> texts = new ArrayList<>();
		for (IExpression e : exprs)
			texts.add(e.interpret(null, Language.FORMULA, null) + "=" + e.evaluate(null));
		return texts;
	}

	@Test
	void expandsOneFormulaPerRowOfTheRange() throws Exception {
		FormulaParser parser = new FormulaParser();
		parser.registerCellProvider(new RowSheet());
		IExpression expr = parser.parseEval("[*, 3]*2", null);
		WildcardRange rows = new WildcardRange();
		// The range holds the band 2 to 3 and the single row 9.
		rows.add(2, 3);
		rows.add(9);
		expr.getWildcardRanges().add(rows);

		WildcardExpander expander = new WildcardExpander(null, expr);
		// Row 9 is past the sheet's 5 rows and is dropped. Rows 2 and 3 give 2 * 2 = 4.0 and 3 * 2
		// = 6.0.
		assertTrue(expander.expand());
		assertEquals("[[2, 3] * 2=4.0, [3, 3] * 2=6.0]", texts(expander.getExpandedExprs()).toString());
		assertEquals("[*, 3] * 2", expr.interpret(null, Language.FORMULA, null));

		// With no wildcard there is nothing to expand, so expand returns false.
		assertFalse(new WildcardExpander(null, parser.parseEval("1+2", null)).expand());
		IExpression fixed = new Expression(null, new RowSheet().findCell(null, null, new Position(1, 1), 0));
		// A cell built directly, without parsing, makes expand throw SyntaxException instead of
		// returning false.
		assertThrows(SyntaxException.class, () -> new WildcardExpander(null, fixed).expand());
	}
}
