/*
 * One formula cell in the calculation graph: its upper-cased sheet name, its position, its parsed
 * expression, the cells that reference it, and a mutable dependency count used during ordering.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.cell.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * 表达式单元格
 */
final class FormulaCell {
	private String sheetName;
	private Position position;
	private IExpression expression;
	private List<FormulaCell> nextCells;

	public FormulaCell(String sheetName, Position position) {
		// The expression stays null until setExpression is called.
		this(sheetName, position, null);
	}

	public FormulaCell(String sheetName, Position position, IExpression expression) {
		// Upper-casing here lets sheet lookups and comparisons ignore case. A null name would
		// throw here.
		this.sheetName = sheetName.toUpperCase(); // 页签名全转成大写来做比对
		this.position = position;
		this.expression = expression;
		this.nextCells = new ArrayList<FormulaCell>();
	}

	public IExpression getExpression() {
		return expression;
	}

	public void setExpression(IExpression expression) {
		this.expression = expression;
	}

	public String getSheetName() {
		return sheetName;
	}

	public Position getPosition() {
		return position;
	}

	public List<FormulaCell> getNextCells() {
		// The list is live and is appended to directly by FormulaAnalyzer.linkCell.
		return nextCells;
	}

	/**
	 * Holds the count of unresolved references to formula cells. linkCell adds one per reference,
	 * and each source placed in the order subtracts one. A cell is ready at 0.
	 */
	public int tag = 0;

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(this.sheetName).append('!').append(this.position).append('=').append(this.expression);
		return buffer.toString();
	}
}
