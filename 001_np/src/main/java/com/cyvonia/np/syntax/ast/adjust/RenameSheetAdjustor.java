/*
 * Rewrites the sheet name stored on cell and region nodes whose current name matches the old one,
 * ignoring case, and reports true for each node it changed. Only the stored name is set. Position,
 * region and the worksheet object stay as they are, and sheetName() then returns the new name
 * instead of the worksheet's own.
 */
package com.cyvonia.np.syntax.ast.adjust;

import com.cyvonia.np.syntax.ast.AdjustException;
import com.cyvonia.np.syntax.ast.IASTAdjustor;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.cell.CellNode;
import com.cyvonia.np.syntax.cell.RegionNode;

/**
 * 页签改名：引用原页签(不区分大小写)的单元格与区域改为引用新名称。
 */
public class RenameSheetAdjustor implements IASTAdjustor {

	private final String oldSheetName;

	private final String newSheetName;

	public RenameSheetAdjustor(String oldSheetName, String newSheetName) {
		this.oldSheetName = oldSheetName;
		this.newSheetName = newSheetName;
	}

	@Override
	public boolean adjust(IASTNode node) throws AdjustException {
		if (node instanceof CellNode && oldSheetName.equalsIgnoreCase(((CellNode) node).sheetName())) {
			((CellNode) node).setSheetName(newSheetName);
			return true;
		} else if (node instanceof RegionNode && oldSheetName.equalsIgnoreCase(((RegionNode) node).sheetName())) {
			((RegionNode) node).setSheetName(newSheetName);
			return true;
		}
		return false;
	}
}
