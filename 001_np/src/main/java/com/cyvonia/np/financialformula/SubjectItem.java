/*
 * Carries one parse result: a subject code, its signed factor and its source token. The setters
 * are package-private, so only code in this package fills them.
 */
package com.cyvonia.np.financialformula;

public class SubjectItem {
	private String code;
	private double factor;
	private Token token;
	
	public String getCode() {
		return code;
	}
	
	void setCode(String code) {
		this.code = code;
	}
	
	public double getFactor() {
		return factor;
	}
	
	void setFactor(double factor) {
		this.factor = factor;
	}
	
	void setToken(Token token) {
		this.token = token;
	}
	
	public Token getToken() {
		return token;
	}
	
	@Override
	public String toString() {
		return "{code:" + code + "; factor:" + factor + "}";
	}

}
