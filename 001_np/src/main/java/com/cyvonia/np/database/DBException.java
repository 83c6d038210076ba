/*
 * Checked exception for database dialect errors, built from a message, a cause or both;
 * SQLInterpretException extends it.
 */
package com.cyvonia.np.database;

/**
 * 数据库方言处理异常
 */
public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}

	public DBException(Throwable cause) {
		super(cause);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
