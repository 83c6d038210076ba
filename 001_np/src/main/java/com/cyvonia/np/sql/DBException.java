/*
 * Checked exception for SQL handling errors, such as an unterminated quote or comment found while
 * pretreating SQL.
 */
package com.cyvonia.np.sql;

/**
 * SQL处理异常
 */
public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
