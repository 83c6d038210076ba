/*
 * A SyntaxException subtype raised by node adjustment; each constructor passes its arguments
 * unchanged to the matching superclass constructor.
 */
package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.syntax.SyntaxException;

/**
 * 结点调整异常
 */
public class AdjustException extends SyntaxException {

	private static final long serialVersionUID = -531537427307225128L;

	public AdjustException() {
		super();
	}

	public AdjustException(String message) {
		super(message);
	}

	public AdjustException(Throwable cause) {
		super(cause);
	}

	public AdjustException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Ties the message to the Token of the node being adjusted.
	 */
	public AdjustException(Token token, String message) {
		super(token, message);
	}

}
