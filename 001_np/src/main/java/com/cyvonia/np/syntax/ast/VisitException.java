/*
 * Signals a failure while an IASTNodeVisitor visits syntax tree nodes; each constructor passes its
 * arguments unchanged to the matching SyntaxException constructor.
 */
package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.syntax.SyntaxException;

/**
 * 结点访问异常
 */
public class VisitException extends SyntaxException {

	private static final long serialVersionUID = 4410736384180291063L;

	public VisitException() {
		super();
	}

	public VisitException(String message) {
		super(message);
	}

	public VisitException(Throwable cause) {
		super(cause);
	}

	public VisitException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Carries the token the message refers to.
	 */
	public VisitException(Token token, String message) {
		super(token, message);
	}

}
