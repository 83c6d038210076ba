/*
 * Puts all formula cells across every sheet into a calculation order in which each referenced
 * formula cell comes before the cells that read it. buildLink scans every grid, collects the
 * FormulaCell objects stored there by FormulaCompiler, and records each reference as an edge from
 * source to dependent. The tag on each dependent counts its incoming edges. toplogicalOrder then
 * repeatedly moves zero-tag cells into formulaCells and lowers the tags of their dependents. When
 * no cell is free, one cell on a cycle is forced out and the cycle is reported through
 * env.handleError. Call analyze before getFormulaCells; analyze appends and never resets the tags.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.grid.CellField;
import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.cell.Region;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * 
 * 计算项目分析器，主要是把所有的计算项目按照计算依赖关系排成一个适当计算顺序的队列。
 * 
 */
final class FormulaAnalyzer {

	private GridCalcEnv env;

	/**
	 * Filled with the final order by scanCells and toplogicalOrder.
	 */
	private List<FormulaCell> formulaCells;

	public FormulaAnalyzer(GridCalcEnv env) {
		this.env = env;
		this.formulaCells = new ArrayList<FormulaCell>();
	}

	public void analyze() throws GridCalcException {
		List<FormulaCell> allCells = this.buildLink();

		this.toplogicalOrder(allCells);
	}

	private List<FormulaCell> buildLink() throws GridCalcException {
		// 建立计算项目之间的依赖关系
		List<FormulaCell> allCells = new LinkedList<FormulaCell>();
		for (GridSheetItem sheetItem : this.env.sheets) {
			GridData grid = sheetItem.getGridData();
			// Both loops start at 1, so objects in column 0 or row 0 are never collected.
			for (int col = 1; col < grid.getColCount(); col++) {
				for (int row = 1; row < grid.getRowCount(); row++) {
					FormulaCell cell = (FormulaCell) grid.getObj(col, row);
					if (cell != null) {
						allCells.add(cell);

						// Linking happens during the scan, so a cell can be added to a source's
						// nextCells before that source itself has been visited.
						this.linkCells(cell);
					}
				}
			}
		}

		return allCells;
	}

	private void linkCells(FormulaCell cell) throws GridCalcException {
		// A range links every cell inside it, so A1:B2 means four linkCell calls. A cell that
		// references A1 twice gets tag 2 and appears twice in A1's nextCells, so the two
		// decrements still balance.
		for (IASTNode node : cell.getExpression()) {
			if (node instanceof GridCellNode) {
				GridCellNode cellNode = (GridCellNode) node;
				Position pos = cellNode.getCellPosition();
				this.linkCell(cellNode.sheetName(), pos.col(), pos.row(), cell);
			} else if (node instanceof GridRegionNode) {
				GridRegionNode regionNode = (GridRegionNode) node;
				Region region = regionNode.getDataRegion();
				for (int col = region.left(); col <= region.right(); col++) {
					for (int row = region.top(); row <= region.bottom(); row++) {
						this.linkCell(regionNode.sheetName(), col, row, cell);
					}
				}
			}
		}
	}

	/**
	 * 如果被指向的单元格是表达式格则建立上下游关系。
	 */
	private void linkCell(String sheetName, int col, int row, FormulaCell cell) throws GridCalcException {
		// The lookup uses the upper-cased name, matching FormulaCell's upper-cased sheet names.
		GridSheetItem sheetItem = this.env.sheetFinder.get(sheetName.toUpperCase());
		if (sheetItem == null)
			throw new GridCalcException("查找页签不存在：" + sheetName);

		GridData grid = sheetItem.getGridData();

		// 单元格可能引用的是不存在的列或者行
		if (col < grid.getColCount() && row < grid.getRowCount()) {
			CellField cf = grid.expandCell(col, row);
			// A reference whose expanded field does not start at exactly this column and row is
			// ignored.
			if (cf.left != col || cf.top != row) {
				return;
			}

			FormulaCell srcCell = (FormulaCell) grid.getObj(col, row);
			// 对象为空表示不是表达式单元格，因此要忽略计算依赖。
			if (srcCell == null)
				return;

			// 把引用它的cell加入来源cell的下游集合
			srcCell.getNextCells().add(cell);
			// 依赖计数增加
			cell.tag++;
		}
	}

	/**
	 * 拓扑排序
	 */
	private void toplogicalOrder(List<FormulaCell> allCells) throws GridCalcException {
		/*
		 * tag为0的cell依次放入排序队列；若不存在这样的cell，就从循环依赖中强制选出一个cell放入排序队列。
		 */
		while (!allCells.isEmpty()) {
			// One pass can free several cells. A cell whose tag drops to 0 during the pass is
			// still taken in that pass if the iterator has not yet reached it.
			boolean found = scanCells(allCells);

			if (!found) {
				// The forced cell's dependents were already decremented inside tryGetCell. Here it
				// is only removed and queued.
				FormulaCell cell = this.forceGetCell(allCells);
				if (cell == null) {
					// Reached when no remaining cell leads back onto its own path.
					throw new GridCalcException("程序异常，无法处理循环依赖的单元格列表：" + this.toString(allCells));
				}
				allCells.remove(cell);

				// 将强制选出的cell放入排序队列中
				formulaCells.add(cell);
			}
		}
	}

	private boolean scanCells(List<FormulaCell> allCells) {
		boolean found = false;
		FormulaCell curCell;
		Iterator<FormulaCell> i = allCells.iterator();
		while (i.hasNext()) {
			curCell = i.next();

			// 当前单元格的度为0时，自动加入到执行队列中
			if (curCell.tag == 0) {
				// 收集以tag为0为开始的运算序列
				formulaCells.add(curCell);

				// 从列表中去除tag为0的cell
				i.remove();

				// 下游减少计数
				for (FormulaCell next : curCell.getNextCells()) {
					next.tag--;
				}

				found = true;
			}
		}

		return found;
	}

	/**
	 * 从循环依赖中选出一个计算对象（参与循环计算的第一个单元格），使其固定在计算链中
	 */
	private FormulaCell forceGetCell(List<FormulaCell> allCells) throws GridCalcException {
		// One stack is shared by all start cells. A failed search pops everything it pushed, so
		// the next start begins with an empty route.
		Stack<FormulaCell> route = new Stack<FormulaCell>();
		for (FormulaCell start : allCells) {
			FormulaCell cell = this.tryGetCell(route, start);
			if (cell != null) {
				return cell;
			}
		}

		return null;
	}

	private FormulaCell tryGetCell(Stack<FormulaCell> route, FormulaCell current) throws GridCalcException {
		// A cell with tag 0 or less is treated as not being on a cycle, and the search stops
		// there.
		if (current.tag <= 0)
			return null;

		// With A→B→A, starting at A pushes A and then B, and reaching A again forces A. A's
		// dependent B loses one count, so B can be freed on the next scan.
		if (route.contains(current)) {
			// 遇到循环路径，强制从当前单元格开始计算

			this.env.handleError("由于计算时遇到循环路径，强制从[" + current.getSheetName() + "!" + current.getPosition() + "]单元格开始计算。"
					+ "当前循环路径为：" + this.toString(route), null);

			// 下游减少计数
			for (FormulaCell next : current.getNextCells()) {
				next.tag--;
			}

			return current;
		} else {
			route.push(current);

			for (FormulaCell next : current.getNextCells()) {
				FormulaCell cell = this.tryGetCell(route, next);
				if (cell != null)
					return cell;
			}

			// This branch led to no cycle, so the cell is taken off the path before trying
			// siblings.
			route.pop();
		}

		return null;
	}

	/**
	 * Produces text such as [S!pos->S!pos], joining each cell's sheet and position with "->".
	 */
	private String toString(List<FormulaCell> route) {
		StringBuilder buffer = new StringBuilder("[");
		boolean started = false;
		for (FormulaCell cell : route) {
			if (started) {
				buffer.append("->");
			} else {
				started = true;
			}

			buffer.append(cell.getSheetName()).append('!').append(cell.getPosition());
		}
		buffer.append(']');
		return buffer.toString();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<FormulaCell> getFormulaCells() {
		return formulaCells;
	}
}
