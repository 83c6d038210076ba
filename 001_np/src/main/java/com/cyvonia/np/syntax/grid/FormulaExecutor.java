/*
 * Evaluates formula cells in the given order, normally the list from FormulaAnalyzer, in which a
 * source comes before the cells that reference it. Each result is written back into the grid as
 * text. A SyntaxException in one cell is passed to env.handleError, and the loop goes on with the
 * next cell.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.data.ArrayData;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 计算项目执行器，主要用于按照分析结果执行关联计算公式
 * 
 */
final class FormulaExecutor {

	private GridCalcEnv env;

	public FormulaExecutor(GridCalcEnv env) {
		this.env = env;
	}

	public void evaluate(List<FormulaCell> cells) throws GridCalcException {
		for (FormulaCell cell : cells) {
			try {
				// Only SyntaxException is caught, so any other exception, such as a missing sheet,
				// stops the whole run.
				this.evaluate(cell);
			} catch (SyntaxException e) {
				this.env.handleError("计算[" + cell.getSheetName() + "!" + cell.getPosition() + "]单元格中的公式时出现错误。", e);
			}
		}
	}

	private void evaluate(FormulaCell cell) throws SyntaxException {
		GridSheetItem sheetItem = this.env.sheetFinder.get(cell.getSheetName().toUpperCase());
		if (sheetItem == null)
			throw new NullPointerException();

		GridData grid = sheetItem.getGridData();
		Position pos = cell.getPosition();

		Object value = cell.getExpression().evaluate(this.env.context);
		// 取集合第一项作为计算结果值
		if (value instanceof ArrayData) {
			ArrayData arr = (ArrayData) value;
			Iterator<Object> itr = arr.iterator();
			value = itr.hasNext() ? itr.next() : null;
		}

		// 文本存储格式处理
		String data;
		if (value == null) {
			data = null;
		} else if (value instanceof Calendar) {
			// Calendars are turned into text by DataType.formatValue rather than by toString.
			data = DataType.formatValue(2, value);
		} else if (value instanceof Boolean) {
			// Booleans are stored as digits, so true becomes "1" and false becomes "0".
			data = ((Boolean) value).booleanValue() ? "1" : "0";
		} else {
			data = value.toString();
		}

		// The text overwrites the cell's data at the formula's own position.
		grid.setCellData(pos.col(), pos.row(), data);
	}
}
