/*
 * Unchecked counterpart of SyntaxException for errors callers are not forced to catch; it carries
 * no token and no ignore flag.
 */
package com.cyvonia.np.syntax;

/**
 * 不需要调用者捕获的语法异常
 */
public class SyntaxRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -2841503917542960176L;

	public SyntaxRuntimeException() {
		super();
	}

	public SyntaxRuntimeException(String message) {
		super(message);
	}

	public SyntaxRuntimeException(Throwable cause) {
		super(cause);
	}

	public SyntaxRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
