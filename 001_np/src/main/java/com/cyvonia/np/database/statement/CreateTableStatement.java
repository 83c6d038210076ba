/*
 * Renders one CREATE TABLE statement with columns in the order they were added, each typed through
 * the dialect's SQL interpreter.
 */
package com.cyvonia.np.database.statement;

import com.cyvonia.np.database.IDatabase;
import com.cyvonia.np.database.IInterpretContext;
import com.cyvonia.np.database.metadata.LogicField;
import com.cyvonia.np.database.sql.parser.SQLInterpretException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 建表语句
 */
public class CreateTableStatement extends SqlStatement {

	private final String schema;

	private final String tableName;

	private final List<LogicField> columns = new ArrayList<>();

	public CreateTableStatement(String schema, String tableName) {
		this.schema = schema;
		this.tableName = tableName;
	}

	public void addColumn(LogicField field) {
		columns.add(field);
	}

	@Override
	public List<String> interpret(IDatabase database, IInterpretContext context) throws SQLInterpretException {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName(schema, tableName)).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			LogicField field = columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			// A toSQLType failure for any column propagates, and no SQL is returned. On MySQL, a
			// non-nullable column NAME of type 6 and size 20 in table S.T yields "CREATE TABLE S.T
			// (NAME VARCHAR(20) NOT NULL)".
			sql.append(field.getFieldName()).append(' ')
					.append(database.getSQLInterpretor().toSQLType(field.getDataType(), field.getSize()));
			if (!field.isNullable()) {
				sql.append(" NOT NULL");
			}
		}
		return Collections.singletonList(sql.append(')').toString());
	}
}
