/*
 * Immutable source fragment with its 1-based line and column; SyntaxException reports these, and
 * toString returns the text alone.
 */
package com.cyvonia.np.syntax.ast;

import java.io.Serializable;

/**
 * 语法单元：源文本及其所在的行、列(从1开始)
 */
public final class Token implements Serializable {

	private static final long serialVersionUID = 3620195720383521957L;

	private final int line;

	private final int column;

	private final String text;

	public Token(int line, int column, String text) {
		this.line = line;
		this.column = column;
		this.text = text;
	}

	public int line() {
		return line;
	}

	public int column() {
		return column;
	}

	public String text() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}

}
