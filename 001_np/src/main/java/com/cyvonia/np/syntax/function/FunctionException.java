/*
 * SyntaxException subtype used for function errors. The constructor taking a Token passes it to
 * SyntaxException along with the message, and the other constructors forward message and cause
 * unchanged.
 */
package com.cyvonia.np.syntax.function;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Token;

/**
 * 函数异常：函数查找、创建和参数校验时出现的错误
 */
public class FunctionException extends SyntaxException {

	private static final long serialVersionUID = 2047598860283351862L;

	public FunctionException() {
		super();
	}

	public FunctionException(String message) {
		super(message);
	}

	public FunctionException(Throwable cause) {
		super(cause);
	}

	public FunctionException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctionException(Token token, String message) {
		super(token, message);
	}

}
