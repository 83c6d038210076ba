/*
 * Runs a query through a connection from the supplied provider and returns the first column of the
 * first row, converted according to the column's type code. The connection, statement and result
 * set are each closed in nested finally blocks, whatever happens. The type code read from the
 * result metadata is kept in a field, so the Excel translation can choose a placeholder when the
 * query returns no value. Translation to SQL or Excel runs the query at translation time and emits
 * the resulting constant, and this is allowed only when the arguments are static.
 */
package com.cyvonia.np.syntax.function.sql;

import com.cyvonia.np.sql.DataTypes;
import com.cyvonia.np.sql.IConnectionProvider;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.StringUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 查询SQL
 *
 */
public final class QuerySQL extends Function {

	private static final long serialVersionUID = -1281448237724340402L;
	private final IConnectionProvider connProvider;
	/**
	 * Type code of the first column from the latest query; readValue writes it and toExcel reads
	 * it after evaluating.
	 */
	private int lastDataType;

	public QuerySQL(IConnectionProvider connectionProvider) {
		this.connProvider = connectionProvider;
		parameters().add(new Parameter("sql", 6, "查询的SQL语句"));
		parameters().add(new Parameter("connName", 6, "查询的连接名称，不指定时取默认连接", true));
		lastDataType = 0;
	}

	@Override
	public String name() {
		return "QuerySQL";
	}

	@Override
	public String title() {
		return "执行查询SQL语句并返回首行第一列的值";
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 0;
	}

	@Override
	public String category() {
		return "SQL函数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		if (connProvider == null)
			throw new SyntaxException("未提供连接提供器，无法执行查询。");
		String sql = (String) parameters.get(0).evaluate(context);
		if (StringUtils.isEmpty(sql))
			throw new SyntaxException(parameters.get(0).getToken(), "未指定执行的SQL语句。");
		// Optional connection name; a null or empty value selects the provider's default
		// connection.
		String connName = parameters.size() >= 2 ? (String) parameters.get(1).evaluate(context) : null;
		try {
			return execSQL(sql, connName);
		} catch (SQLException e) {
			throw new SyntaxException(e);
		}
	}

	private Object execSQL(String sql, String connName) throws SQLException {
		Connection conn = StringUtils.isEmpty(connName) ? connProvider.openDefault() : connProvider.open(connName);
		try {
			Statement stmt = conn.createStatement();
			try {
				ResultSet rs = stmt.executeQuery(sql);
				try {
					return readValue(rs);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			conn.close();
		}
	}

	private Object readValue(ResultSet rs) throws SQLException {
		// Recorded before moving to the first row, so an empty result still updates the type.
		lastDataType = DataTypes.fromJavaSQLType(rs.getMetaData(), 1);
		// A result with no rows gives null.
		if (!rs.next())
			return null;
		switch (lastDataType) {
		case 6: {
			String s = rs.getString(1);
			// wasNull is checked after each getter because JDBC primitive getters return a default
			// value for SQL NULL.
			return rs.wasNull() ? null : s;
		}
		case 3: {
			double d = rs.getDouble(1);
			return rs.wasNull() ? null : Double.valueOf(d);
		}
		case 1: {
			boolean b = rs.getBoolean(1);
			return rs.wasNull() ? null : Boolean.valueOf(b);
		}
		case 10: {
			BigDecimal bd = rs.getBigDecimal(1);
			return rs.wasNull() ? null : bd;
		}
		case 2: {
			Date date = rs.getDate(1);
			if (rs.wasNull())
				return null;
			// Dates are returned as a Calendar set to the same instant.
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal;
		}
		case 8:
			double d = rs.getDouble(1);
			return rs.wasNull() ? null : Double.valueOf(d);
		default:
			throw new SQLException("读取结果时遇到未知的数据类型。");
		}
	}

	@Override
	protected void toSQL(IContext context, List<IASTNode> parameters, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		if (!isStatic(context, parameters))
			throw new InterpretException("只有常量SQL的查询函数才可以被转化为SQL语句执行。");
		Object value;
		try {
			// Evaluating here runs the query during translation, and the value found is written
			// into the output as a literal through DataNode.
			value = evalute(context, parameters);
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
		if (value == null) {
			buffer.append("NULL");
			return;
		}
		int dataType = DataType.typeOf(value);
		DataNode data = new DataNode(null, dataType, value);
		data.interpret(context, buffer, Language.SQL, info);
	}

	@Override
	protected void toExcel(IContext context, List<IASTNode> parameters, StringBuilder buffer, Object info) throws InterpretException {
		if (!isStatic(context, parameters))
			throw new InterpretException("只有常量SQL的查询函数才可以被转化为Excel公式。");
		Object value;
		try {
			value = evalute(context, parameters);
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
		if (value == null) {
			// When there is no value, codes 5, 3 and 10 emit 0 and any other code emits an empty
			// string literal, based on the type that readValue just recorded.
			if (lastDataType == 5 || lastDataType == 3 || lastDataType == 10)
				buffer.append('0');
			else
				buffer.append("\"\"");
			return;
		}
		int dataType = DataType.typeOf(value);
		DataNode data = new DataNode(null, dataType, value);
		data.interpret(context, buffer, Language.EXCEL, info);
	}
}
