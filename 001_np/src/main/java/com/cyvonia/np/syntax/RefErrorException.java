/*
 * A SyntaxException subtype whose constructors each pass their arguments unchanged to the matching
 * superclass constructor, including the form that ties a message to a Token.
 */
package com.cyvonia.np.syntax;

import com.cyvonia.np.syntax.ast.Token;

public class RefErrorException extends SyntaxException {
	
	private static final long serialVersionUID = -458262011760027222L;

	public RefErrorException() {
		super();
	}

	public RefErrorException(String message) {
		super(message);
	}

	public RefErrorException(Throwable cause) {
		super(cause);
	}

	public RefErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public RefErrorException(Token token, String message) {
		super(token, message);
	}
}
