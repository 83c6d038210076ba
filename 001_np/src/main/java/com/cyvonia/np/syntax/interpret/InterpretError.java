/*
 * Unchecked interpretation failure based on SyntaxRuntimeException, usable where no checked
 * exception may be thrown. DBSQLInfo wraps its lookup SQLException in it.
 */
package com.cyvonia.np.syntax.interpret;

import com.cyvonia.np.syntax.SyntaxRuntimeException;

public class InterpretError extends SyntaxRuntimeException {

	private static final long serialVersionUID = 1L;

	public InterpretError() {
		super();
	}

	public InterpretError(String message) {
		super(message);
	}

	public InterpretError(Throwable cause) {
		super(cause);
	}

	public InterpretError(String message, Throwable cause) {
		super(message, cause);
	}

}
