package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.ast.IASTNode;

/**
 * 单元格引用节点
 */
public interface ICellNode extends IASTNode {
}
