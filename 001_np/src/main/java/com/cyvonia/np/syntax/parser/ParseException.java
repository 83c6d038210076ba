/*
 * Signals a syntax error found while parsing a formula. Each constructor passes its arguments
 * straight to SyntaxException; the Token form also hands over the token where parsing failed.
 */
package com.cyvonia.np.syntax.parser;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Token;

/**
 * 公式解析异常。
 */
public class ParseException extends SyntaxException {

	private static final long serialVersionUID = -4172913285530637461L;

	public ParseException() {
		super();
	}

	public ParseException(String message) {
		super(message);
	}

	public ParseException(Throwable cause) {
		super(cause);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParseException(Token token, String message) {
		super(token, message);
	}

}
