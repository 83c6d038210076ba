package com.cyvonia.np.database.syntax;

import com.cyvonia.np.database.DBException;

/**
 * 公式语法的数据库解释器
 */
public interface ISyntaxInterpretor {

	/**
	 * 把公式节点解释为SQL
	 * 
	 * @param context
	 *            上下文
	 * @param astNode
	 *            语法节点
	 * @param info
	 *            SQL信息
	 * @param buffer
	 *            输出
	 * @return 已解释时返回true，返回false时由节点自己解释
	 */
	boolean toSQL(Object context, Object astNode, Object info, StringBuilder buffer) throws DBException;
}
