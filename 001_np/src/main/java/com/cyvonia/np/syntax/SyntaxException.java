/*
 * Checked error for formula parsing, validation and evaluation, optionally tied to the token where
 * it arose; the message then carries that token's line and column.
 */
package com.cyvonia.np.syntax;

import com.cyvonia.np.syntax.ast.Token;

/**
 * 语法异常：公式解析、校验、计算时出现的错误
 */
public class SyntaxException extends Exception {

	private static final long serialVersionUID = 6263418253012914011L;

	/** 出错位置的源，可能为null */
	private Token token;

	/** 是否可以忽略本错误 */
	private boolean canIgnore;

	public SyntaxException() {
		super();
	}

	public SyntaxException(String message) {
		super(message);
	}

	public SyntaxException(Throwable cause) {
		super(cause);
	}

	public SyntaxException(String message, Throwable cause) {
		super(message, cause);
	}

	public SyntaxException(Token token, String message) {
		super(message);
		this.token = token;
	}

	public SyntaxException(Token token, Throwable cause) {
		super(cause);
		this.token = token;
	}

	public Token getToken() {
		return token;
	}

	public boolean isCanIgnore() {
		return canIgnore;
	}

	/**
	 * The flag is only stored here; callers decide what ignoring the error means.
	 */
	public void setCanIgnore(boolean canIgnore) {
		this.canIgnore = canIgnore;
	}

	@Override
	public String getMessage() {
		String message = super.getMessage();
		if (token == null)
			return message;
		return message + "(line " + token.line() + ", col " + token.column() + ")";
	}

}
