/*
 * Presents one grid sheet item as a worksheet for formula parsing. The name and grid data are read
 * from the wrapped GridSheetItem on each call. Cell and region references become GridCellNode and
 * GridRegionNode objects that keep this worksheet as their data provider. Only plain Position
 * references are accepted; the row-column compatible form is refused.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.cell.CellExcpetion;
import com.cyvonia.np.syntax.cell.CompatiblePosition;
import com.cyvonia.np.syntax.cell.IWorksheet;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.cell.Region;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

final class GridWorksheet implements IWorksheet, IGridDataProvider {
	/**
	 * 页签项
	 */
	private GridSheetItem sheetItem;
	
	public GridWorksheet(GridSheetItem sheetItem) {
		this.sheetItem = sheetItem;
	}

	@Override
	public String name() {
		return sheetItem.getName();
	}
	
	@Override
	public GridData getGridData() {
		return sheetItem.getGridData();
	}
	
	@Override
	public IASTNode findCell(IContext context, Token token, Position pos, int cellOptions) throws CellExcpetion {
		// No lookup happens in this method: the node gets the position and cellOptions exactly as
		// passed.
		return new GridCellNode(token, this, pos, cellOptions);
	}

	@Override
	public IASTNode findCell(IContext context, Token token, CompatiblePosition pos, int cellOptions,
			List<IASTNode> restrictions) throws CellExcpetion {
		// Every compatible-position reference fails here, so callers must use the Position
		// overload.
		throw new CellExcpetion("不支持行列坐标模式。");
	}

	@Override
	public IASTNode findRegion(IContext context, Token token, String startCell, String endCell, int cellOptions)
			throws CellExcpetion {
		// Anything Region.createRegion throws for the two cell texts propagates unchanged.
		Region region = Region.createRegion(startCell, endCell);
		return new GridRegionNode(token, this, region, cellOptions);
	}
}
