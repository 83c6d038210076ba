/*
 * Renders adding a primary key as one ALTER TABLE statement, and any other alter type throws. For
 * schema "S", table "T", name "PK_T" and keys A and B, the result is "ALTER TABLE S.T ADD
 * CONSTRAINT PK_T PRIMARY KEY (A,B)".
 */
package com.cyvonia.np.database.statement;

import com.cyvonia.np.database.IDatabase;
import com.cyvonia.np.database.IInterpretContext;
import com.cyvonia.np.database.sql.parser.SQLInterpretException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 修改主键语句
 */
public class AlterPrimarykeyStatement extends SqlStatement {

	private final String schema;

	private final String tableName;

	private final AlterType type;

	private String primarykeyName;

	private final List<String> primaryKeys = new ArrayList<>();

	public AlterPrimarykeyStatement(String schema, String tableName, AlterType type) {
		this.schema = schema;
		this.tableName = tableName;
		this.type = type;
	}

	public void setPrimarykeyName(String primarykeyName) {
		this.primarykeyName = primarykeyName;
	}

	/**
	 * Live list: key columns are added through it and joined with commas in the order they were
	 * added.
	 */
	public List<String> getPrimaryKeys() {
		return primaryKeys;
	}

	@Override
	public List<String> interpret(IDatabase database, IInterpretContext context) throws SQLInterpretException {
		if (type != AlterType.ADD) {
			throw new SQLInterpretException("不支持的主键修改类型：" + type);
		}
		return Collections.singletonList("ALTER TABLE " + tableName(schema, tableName) + " ADD CONSTRAINT "
				+ primarykeyName + " PRIMARY KEY (" + String.join(",", primaryKeys) + ")");
	}
}
