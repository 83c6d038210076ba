/*
 * Contract for region nodes: getCellRegion exposes the bounds, and the two evaluateRaw forms read
 * either the whole region or a block of a given size anchored at its top-left corner.
 */
package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 区域引用节点
 */
public interface IRegionNode extends IASTNode {

	/**
	 * 区域中各单元格的原始值，不按基本类型过滤
	 */
	ArrayData evaluateRaw(IContext context) throws SyntaxException;

	/**
	 * 以区域左上角为起点、xSize列ySize行的原始值
	 */
	ArrayData evaluateRaw(IContext context, int xSize, int ySize) throws SyntaxException;

	Region getCellRegion();
}
