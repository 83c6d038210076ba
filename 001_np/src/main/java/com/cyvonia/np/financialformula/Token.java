package com.cyvonia.np.financialformula;

/**
 * A piece of the formula text with its place: line from 1, column from 0. Position -1 means no
 * place in the source.
 */
public final class Token {
	private int line;
	private int column;
	private String text;
	
	public Token(int line, int column, String text) {
		this.line = line;
		this.column = column;
		this.text = text;
	}
	
	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public String getText() {
		return text;
	}
	
}
