package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.syntax.cell.WildcardRange;

import java.util.List;

/**
 * 表达式：公式解析的结果，唯一的子节点为表达式的根节点
 */
public interface IExpression extends IASTNode {

	/** 获得表达式的全局通配范围，没有时返回空列表 */
	List<WildcardRange> getWildcardRanges();

	/** 设置当前通配的行列位置，未通配的方向为-1 */
	void setWildcardPos(int row, int col);
}
