/*
 * Exception for interpretation failures. It extends ParseException, so handlers for parse failures
 * also catch it. interpret wraps parse errors in it.
 */
package com.cyvonia.np.financialformula;

public class InterpretException extends ParseException {
	
	private static final long serialVersionUID = 5464280051531023932L;

	public InterpretException() {
		super();
	}

	public InterpretException(String message) {
		super(message);
	}

	public InterpretException(String message, Throwable e) {
		super(message, e);
	}

	public InterpretException(Throwable e) {
		super(e);
	}
	
}
