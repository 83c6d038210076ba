/*
 * Parses every formula of every sheet and stores the result as a FormulaCell in the grid's object
 * slot at that position, which is where FormulaAnalyzer later reads it. A GridCellProvider is
 * registered on the shared parser for the duration and is removed in finally, even when parsing
 * fails. Before each sheet is parsed, the provider is switched to that sheet.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.cell.CellExcpetion;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.parser.ParseException;

import java.util.Map;

/**
 * 
 * 计算项目编译器，主要用于编译每个表达式单元格中的计算公式
 * 
 */
final class FormulaCompiler {

	private GridCalcEnv env;

	public FormulaCompiler(GridCalcEnv env) {
		this.env = env;
	}

	public void compile() throws GridCalcException {
		GridCellProvider provider = new GridCellProvider(this.env.sheetFinder);
		this.env.parser.registerCellProvider(provider);

		try {
			for (GridSheetItem sheetItem : this.env.sheets) {
				try {
					// The active sheet is set before its formulas are parsed, so the provider
					// knows which sheet they come from.
					provider.setActiveWorksheet(this.env.context, sheetItem.getName());
				} catch (CellExcpetion e) {
					throw new GridCalcException(e);
				}

				this.parseSheet(sheetItem);
			}
		} finally {
			this.env.parser.unregisterCellProvider(provider);
		}
	}

	private void parseSheet(GridSheetItem sheetItem) throws GridCalcException {
		for (Map.Entry<Position, String> entry : sheetItem.getFormulas().entrySet()) {
			Position pos = entry.getKey();
			String expression = entry.getValue();

			IExpression expr;
			try {
				expr = this.env.parser.parseEval(expression, this.env.context);
			} catch (ParseException e) {
				// The first formula that fails to parse aborts the whole compile, naming its sheet
				// and position.
				throw new GridCalcException("无法解析[" + sheetItem.getName() + "!" + pos.toString() + "]单元格中的公式！", e);
			}

			this.setCellFormula(sheetItem, pos, expr);
		}
	}

	private void setCellFormula(GridSheetItem sheetItem, Position pos, IExpression expr) {
		// The name is upper-cased here and again in FormulaCell's constructor, which gives the
		// same result.
		FormulaCell fmlCell = new FormulaCell(sheetItem.getName().toUpperCase(), pos, expr);
		sheetItem.getGridData().setObj(pos.col(), pos.row(), fmlCell);
	}
}
