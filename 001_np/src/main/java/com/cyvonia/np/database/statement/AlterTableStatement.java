/*
 * Renders dropping a table as one DROP TABLE statement, and any other alter type throws
 * SQLInterpretException. Only the bare table name is used, with no schema prefix, and database and
 * context are not consulted.
 */
package com.cyvonia.np.database.statement;

import com.cyvonia.np.database.IDatabase;
import com.cyvonia.np.database.IInterpretContext;
import com.cyvonia.np.database.sql.parser.SQLInterpretException;

import java.util.Collections;
import java.util.List;

/**
 * 修改表语句
 */
public class AlterTableStatement extends SqlStatement {

	private final String tableName;

	private final AlterType type;

	public AlterTableStatement(String tableName, AlterType type) {
		this.tableName = tableName;
		this.type = type;
	}

	@Override
	public List<String> interpret(IDatabase database, IInterpretContext context) throws SQLInterpretException {
		if (type != AlterType.DROP) {
			throw new SQLInterpretException("不支持的表修改类型：" + type);
		}
		return Collections.singletonList("DROP TABLE " + tableName);
	}
}
