/*
 * DBException subtype thrown when a statement or column type cannot be rendered as SQL for a
 * dialect.
 */
package com.cyvonia.np.database.sql.parser;

import com.cyvonia.np.database.DBException;

/**
 * SQL解释异常
 */
public class SQLInterpretException extends DBException {

	private static final long serialVersionUID = 1L;

	public SQLInterpretException(String message) {
		super(message);
	}

	public SQLInterpretException(String message, Throwable cause) {
		super(message, cause);
	}
}
