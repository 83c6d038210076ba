/*
 * Runs declared queries on a borrowed connection. openQuery renders the query to SQL and binds
 * argument values to the placeholders the renderer recorded. It then reads every row using each
 * output column's type and returns the rows as an in-memory RecordSet. Table lookups go through
 * the factory's providers, and close does nothing, so the caller keeps owning the connection.
 */
package com.cyvonia.np.sql;

import com.cyvonia.np.sql.da.RecordSet;
import com.cyvonia.np.sql.db.DbMetadata;
import com.cyvonia.np.sql.def.arg.ArgumentDeclare;
import com.cyvonia.np.sql.def.exp.TableFieldRefExpr;
import com.cyvonia.np.sql.def.query.QueryStatementDeclare;
import com.cyvonia.np.sql.def.table.TableDefine;
import com.cyvonia.np.sql.def.table.TableFieldDefine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL会话，在借用的连接上执行查询语句。
 */
public class Session implements AutoCloseable {

	private static final Logger logger = LoggerFactory.getLogger(Session.class);

	private final SessionFactory factory;
	private final Connection conn;
	private final DbMetadata dbMetadata;

	Session(SessionFactory factory, Connection conn, DbMetadata dbMetadata) {
		this.factory = factory;
		this.conn = conn;
		this.dbMetadata = dbMetadata;
	}

	/**
	 * 按表名取表定义。
	 * 
	 * @param name 表名，不区分大小写
	 * @return 表定义
	 * @throws IllegalArgumentException 没有该表的定义
	 */
	public TableDefine getTable(String name) {
		TableDefine table = factory.findTable(name);
		if (table == null) {
			throw new IllegalArgumentException("Cannot find table define: " + name);
		}
		return table;
	}

	public QueryStatementDeclare newQueryStatement() {
		return new QueryStatementDeclare();
	}

	/**
	 * 执行查询，读出全部记录。
	 * 
	 * @param query 查询语句
	 * @param argValues 参数值，按参数声明的顺序
	 * @return 记录集
	 */
	public RecordSet openQuery(QueryStatementDeclare query, Object... argValues) {
		List<ArgumentDeclare> args = query.getArguments();
		// A null varargs array counts as zero values, so a query with no arguments accepts it.
		int count = argValues == null ? 0 : argValues.length;
		if (count != args.size()) {
			throw new IllegalArgumentException(
					"The query declares " + args.size() + " arguments " + args + " but " + count + " values are given");
		}
		List<ArgumentDeclare> marks = new ArrayList<>();
		// toSQL fills marks with one entry per '?' in placeholder order; an argument used twice
		// appears twice.
		String sql = query.toSQL(dbMetadata, marks);
		logger.debug("{}", sql);
		List<TableFieldDefine> columns = new ArrayList<>();
		for (TableFieldRefExpr column : query.getColumns()) {
			columns.add(column.getField());
		}
		List<Object[]> rows = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < marks.size(); i++) {
				ArgumentDeclare arg = marks.get(i);
				// Each value is chosen by the argument's declared position. Example: declared [a,
				// b] and marks [a, b, a] bind argValues[0], argValues[1], argValues[0]. indexOf
				// relies on equals, which ArgumentDeclare leaves as identity.
				ps.setObject(i + 1, arg.getType().toJdbc(argValues[args.indexOf(arg)]));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Object[] row = new Object[columns.size()];
					for (int i = 0; i < row.length; i++) {
						// JDBC column indexes are 1-based and follow the order of the query's
						// columns.
						row[i] = columns.get(i).getType().read(rs, i + 1);
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			// The SQLException is rethrown unchecked, with the SQL text attached for diagnosis.
			throw new IllegalStateException("Failed to execute: " + sql, e);
		}
		return new RecordSet(columns, rows);
	}

	/**
	 * 关闭会话，不关闭借用的连接。
	 */
	@Override
	public void close() {
	}

}
