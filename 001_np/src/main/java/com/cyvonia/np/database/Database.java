/*
 * Configurable dialect for one database product, built from a descriptor plus format strings. It
 * acts as its own SQL interpreter, rendering date constants through dateFormat and column types
 * through varcharType. For each paging query it creates a fresh PagingSQLBuilder from limitFormat
 * and noOrder.
 */
package com.cyvonia.np.database;

import com.cyvonia.np.database.paging.IPagingSQLBuilder;
import com.cyvonia.np.database.paging.PagingSQLBuilder;
import com.cyvonia.np.database.sql.ISQLInterpretor;
import com.cyvonia.np.database.sql.parser.SQLInterpretException;
import com.cyvonia.np.database.syntax.ISyntaxInterpretor;
import com.cyvonia.np.syntax.interpret.DBSyntaxInterpretor;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可配置的数据库方言
 */
public class Database implements IDatabase, ISQLInterpretor {

	private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private final String name;

	private final String title;

	// 数据库名称的别名
	private final String[] aliases;

	private final DatabaseDescriptor descriptor;

	// 日期常量的格式，%s处为日期文本
	private final String dateFormat;

	// 分页的行数限制子句格式，为空时使用ROW_NUMBER()分页
	private final String limitFormat;

	// ROW_NUMBER()没有排序字段时的排序子句
	private final String noOrder;

	// 字符串类型名称
	private final String varcharType;

	private final DBSyntaxInterpretor syntaxInterpretor = new DBSyntaxInterpretor();

	public Database(String name, String title, DatabaseDescriptor descriptor, String dateFormat,
			String limitFormat, String noOrder, String varcharType, String... aliases) {
		this.name = name;
		this.title = title;
		this.descriptor = descriptor;
		this.dateFormat = dateFormat;
		this.limitFormat = limitFormat;
		this.noOrder = noOrder;
		this.varcharType = varcharType;
		this.aliases = aliases;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isDatabase(String dbName) {
		// Matching ignores case, so "mysql" and "MYSQL" both match; a null dbName matches nothing.
		if (name.equalsIgnoreCase(dbName)) {
			return true;
		}
		for (String alias : aliases) {
			if (alias.equalsIgnoreCase(dbName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public DatabaseDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public ISQLInterpretor getSQLInterpretor() {
		return this;
	}

	@Override
	public ISyntaxInterpretor getSyntaxInterpretor() {
		return syntaxInterpretor;
	}

	@Override
	public IPagingSQLBuilder createPagingSQLBuilder() {
		// A new builder is made on every call, because a builder keeps the raw SQL, filter and
		// order fields of a single query.
		return new PagingSQLBuilder(limitFormat, noOrder);
	}

	@Override
	public String formatSQLDate(Date date, String pattern) {
		// A new SimpleDateFormat is made per call because instances are not thread-safe. With
		// Oracle's TO_DATE format, the formatted text is placed between the quotes.
		String text = new SimpleDateFormat(pattern == null ? DEFAULT_DATE_PATTERN : pattern).format(date);
		return String.format(dateFormat, text);
	}

	@Override
	public String toSQLType(int dataType, int size) throws SQLInterpretException {
		// Only dataType 6 is mapped; any other value throws with the dialect title in the message.
		// For size 50 the result is "VARCHAR(50)" on MySQL and "VARCHAR2(50)" on Oracle.
		if (dataType != 6) {
			throw new SQLInterpretException(title + "不支持的字段类型：" + dataType);
		}
		return varcharType + "(" + size + ")";
	}
}
