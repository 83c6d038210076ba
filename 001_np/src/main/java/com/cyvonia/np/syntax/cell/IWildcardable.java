package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;
import java.util.Set;

/**
 * 可通配的节点
 */
public interface IWildcardable {

	/**
	 * 通配模式：16 行通配，32 列通配，可同时通配
	 */
	int getWildcardMode();

	/**
	 * 在给定的全局通配范围(null表示未指定)下，本节点实际对应的位置；返回新建的可修改集合
	 */
	Set<Position> expandWildcards(IContext context, List<Integer> rows, List<Integer> cols) throws SyntaxException;

	/**
	 * 以实际位置代替通配，得到替换本节点的节点；未通配的一维传-1
	 */
	IASTNode replaceWildcard(IContext context, int col, int row) throws SyntaxException;
}
