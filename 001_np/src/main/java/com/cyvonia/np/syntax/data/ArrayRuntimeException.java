/*
 * An unchecked exception with no state of its own; each constructor hands its message and cause
 * straight to RuntimeException, so throwing it needs no throws clause.
 */
package com.cyvonia.np.syntax.data;

/**
 * 数组运行时异常
 */
public class ArrayRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 5658188858800141589L;

	public ArrayRuntimeException() {
		super();
	}

	/**
	 * @param message
	 */
	public ArrayRuntimeException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public ArrayRuntimeException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ArrayRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
