package com.cyvonia.np.syntax.ast;

/** 节点类型 */
public enum ASTNodeType {
	/** 常量节点 */
	DATA,
	/** 函数节点 */
	FUNCTION,
	/** 操作符节点 */
	OPERATOR,
	/** 数据节点 */
	DYNAMICDATA,
	/** 关键字节点 */
	KEYWORD,
	/** 集合节点 */
	SET,
	/** 单元格节点 */
	CELL,
	/** 区域节点 */
	REGION,
	/** 表达式节点 */
	EXPRESSION;
}
