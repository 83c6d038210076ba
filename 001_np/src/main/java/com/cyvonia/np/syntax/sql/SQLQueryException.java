/*
 * A checked exception for failed SQL queries, carrying a message, a cause or both; unlike
 * ParseException, it does not extend SyntaxException.
 */
package com.cyvonia.np.syntax.sql;

/**
 * SQL查询异常
 */
public class SQLQueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public SQLQueryException(String message) {
		super(message);
	}

	public SQLQueryException(Throwable cause) {
		super(cause);
	}

	public SQLQueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
