/*
 * Sheet abstraction that turns references into nodes. name() identifies the sheet for prefixes and
 * adjustors. The findCell and findRegion overloads build nodes for A1 positions, for
 * coordinate-style positions with restrictions, and for region end texts, and they report bad
 * input as CellExcpetion.
 */
package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 页签：为公式中的单元格与区域引用建立节点
 */
public interface IWorksheet {

	String name();

	IASTNode findCell(IContext context, Token token, Position pos, int cellOptions) throws CellExcpetion;

	/**
	 * 行列坐标模式([r, c, 条件...])的单元格
	 */
	IASTNode findCell(IContext context, Token token, CompatiblePosition pos, int cellOptions,
			List<IASTNode> restrictions) throws CellExcpetion;

	/**
	 * 区域，两端文本按公式中的写法传入，如"A1"、"$B$3"、"3"、"C"
	 */
	IASTNode findRegion(IContext context, Token token, String startCell, String endCell, int cellOptions)
			throws CellExcpetion;
}
