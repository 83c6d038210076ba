/*
 * Base of statement definitions that render into dialect SQL through interpret, with a helper for
 * schema-qualified table names.
 */
package com.cyvonia.np.database.statement;

import com.cyvonia.np.database.IDatabase;
import com.cyvonia.np.database.IInterpretContext;
import com.cyvonia.np.database.sql.parser.SQLInterpretException;

import java.util.List;

/**
 * SQL语句定义
 */
public abstract class SqlStatement {

	/**
	 * 解释为指定数据库的SQL，一个语句可能解释为多条SQL，按顺序执行
	 * 
	 * @param database
	 *            数据库
	 * @param context
	 *            解释上下文
	 * @return SQL列表
	 */
	public abstract List<String> interpret(IDatabase database, IInterpretContext context)
			throws SQLInterpretException;

	/**
	 * @return 带模式前缀的表名
	 */
	protected static String tableName(String schema, String tableName) {
		// Only a null schema omits the prefix, so ("S", "T") gives "S.T" and (null, "T") gives
		// "T".
		return schema == null ? tableName : schema + "." + tableName;
	}
}
