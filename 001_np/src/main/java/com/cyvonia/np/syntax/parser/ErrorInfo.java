/*
 * Holds a parse error's token and detail message, and renders them as the message plus the token's
 * line and column when a token exists.
 */
package com.cyvonia.np.syntax.parser;

import com.cyvonia.np.syntax.ast.Token;

/**
 * 错误信息。
 * 
 */
public final class ErrorInfo {
	private Token token;

	private String detail;

	public ErrorInfo(Token token, String detail) {
		this.token = token;
		this.detail = detail;
	}

	public Token getToken() {
		return token;
	}

	public String getDetail() {
		return detail;
	}

	public String toString() {
		// A null detail gives an empty prefix, so a null detail and null token yield an empty
		// string.
		StringBuilder buffer = new StringBuilder(detail == null ? "" : detail);
		if (token != null) {
			buffer.append("(line ").append(token.line()).append(", col ")
					.append(token.column()).append(')');
		}
		return buffer.toString();
	}

}
