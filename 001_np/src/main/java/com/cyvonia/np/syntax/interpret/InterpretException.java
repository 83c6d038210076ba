/*
 * Signals that a syntax tree cannot be turned into another language, for example a function that
 * has no SQL form for a given database; each constructor only forwards to SyntaxException.
 */
package com.cyvonia.np.syntax.interpret;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Token;

/**
 * 将语法树转换为其它语言时出现的错误
 */
public class InterpretException extends SyntaxException {

	private static final long serialVersionUID = -7164503355874208431L;

	public InterpretException() {
		super();
	}

	public InterpretException(String message) {
		super(message);
	}

	public InterpretException(Throwable cause) {
		super(cause);
	}

	public InterpretException(String message, Throwable cause) {
		super(message, cause);
	}

	public InterpretException(Token token, String message) {
		super(token, message);
	}

}
