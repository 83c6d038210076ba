/*
 * Immutable set of SQL feature flags and string-concatenation syntax for one dialect, read through
 * getters.
 */
package com.cyvonia.np.database;

/**
 * 数据库特性描述
 */
public class DatabaseDescriptor {

	private final boolean supportInnerOrderBy;

	/**
	 * DatabaseManager sets this to false for Oracle and DM, where an empty string is treated like
	 * NULL.
	 */
	private final boolean supportEmptyString;

	private final String strcatOperator;

	/**
	 * Every descriptor built in DatabaseManager passes an empty string here, except MySQL's
	 * "CONCAT".
	 */
	private final String strcatFunction;

	public DatabaseDescriptor(boolean supportInnerOrderBy, boolean supportEmptyString, String strcatOperator,
			String strcatFunction) {
		this.supportInnerOrderBy = supportInnerOrderBy;
		this.supportEmptyString = supportEmptyString;
		this.strcatOperator = strcatOperator;
		this.strcatFunction = strcatFunction;
	}

	/**
	 * @return 子查询中的ORDER BY是否被接受并保持
	 */
	public boolean supportInnerOrderBy() {
		return supportInnerOrderBy;
	}

	/**
	 * @return 空字符串是否不同于NULL
	 */
	public boolean supportEmptyString() {
		return supportEmptyString;
	}

	/**
	 * @return 字符串连接运算符，如" || "
	 */
	public String getStrcatOperator() {
		return strcatOperator;
	}

	/**
	 * @return 字符串连接函数，如CONCAT，为空时使用连接运算符
	 */
	public String getStrcatFunction() {
		return strcatFunction;
	}
}
