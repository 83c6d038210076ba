/*
 * Holds a detail message and an optional token for one parse error. toString appends the token's
 * line and column only when a token is present, and treats a null detail as empty.
 */
package com.cyvonia.np.financialformula;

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

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(detail == null ? "" : detail);
		if (token != null) {
			buffer.append("(line ").append(token.getLine()).append(", col ").append(token.getColumn()).append(')');
		}
		return buffer.toString();
	}
	
}
