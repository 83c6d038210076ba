/*
 * Scans the SQL once and copies text through; quoted runs and comments are copied whole, so a ':'
 * or '?' inside them is left alone. execute must run before getSQL and getParamNames. Each call
 * clears the names and rebuilds the result.
 */
package com.cyvonia.np.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL预处理：把命名参数（:NAME）替换为?，并按出现顺序记录参数名称。
 * 字符串、带引号的标识符和注释中的内容不处理；未命名的参数（?）记录为空名称。
 */
public class SQLPretreatment {

	private final String sql;

	private String result;

	private final List<String> paramNames = new ArrayList<>();

	public SQLPretreatment(String sql) {
		this.sql = sql;
	}

	public void execute() throws DBException {
		StringBuilder buffer = new StringBuilder(sql.length());
		paramNames.clear();
		int i = 0;
		int length = sql.length();
		while (i < length) {
			char c = sql.charAt(i);
			int end;
			// Both kinds of quote end at the next identical quote. A doubled quote such as 'it''s'
			// is read as two adjacent runs, which copies the same text.
			if (c == '\'' || c == '"') {
				end = sql.indexOf(c, i + 1);
				if (end < 0) {
					throw new DBException("SQL语句中的引号未结束：" + sql.substring(i));
				}
				end++;
			} else if (sql.startsWith("--", i)) {
				end = sql.indexOf('\n', i);
				// A line comment without a following newline runs to the end of the SQL.
				end = end < 0 ? length : end;
			} else if (sql.startsWith("/*", i)) {
				end = sql.indexOf("*/", i + 2);
				if (end < 0) {
					throw new DBException("SQL语句中的注释未结束：" + sql.substring(i));
				}
				end += 2;
			} else if (c == '?') {
				paramNames.add("");
				end = i + 1;
			} else if (c == ':' && i + 1 < length && Character.isJavaIdentifierStart(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				end = i + 2;
				while (end < length && Character.isJavaIdentifierPart(sql.charAt(end))) {
					end++;
				}
				// Example: "a = :ID and b = ?" becomes "a = ? and b = ?" with names ["ID", ""].
				paramNames.add(sql.substring(i + 1, end));
				buffer.append('?');
				i = end;
				continue;
			} else {
				end = i + 1;
			}
			buffer.append(sql, i, end);
			i = end;
		}
		result = buffer.toString();
	}

	/**
	 * @return 参数名称，按?的顺序
	 */
	public String[] getParamNames() {
		return paramNames.toArray(new String[0]);
	}

	/**
	 * @return 参数替换后的SQL
	 */
	public String getSQL() {
		return result;
	}
}
