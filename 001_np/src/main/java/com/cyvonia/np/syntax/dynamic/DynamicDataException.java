/*
 * Syntax exception type for dynamic data. Each constructor only forwards its arguments to the
 * matching SyntaxException constructor, including the one that takes the token being parsed, so
 * callers can catch it either as itself or as any SyntaxException.
 */
package com.cyvonia.np.syntax.dynamic;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Token;

/**
 * 动态节点异常。
 */
public class DynamicDataException extends SyntaxException {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -6148881628382929892L;

	public DynamicDataException() {
		super();
	}

	/**
	 * @param message
	 */
	public DynamicDataException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public DynamicDataException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public DynamicDataException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param token
	 * @param message
	 */
	public DynamicDataException(Token token, String message) {
		super(token, message);
	}

}
