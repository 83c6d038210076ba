/*
 * Raised with a message only, for example by Position.valueOf on bad text, and it sits under
 * SyntaxException.
 */
package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.SyntaxException;

/**
 * 单元格引用异常：页签不存在、引用文本无效等
 */
public class CellExcpetion extends SyntaxException {

	private static final long serialVersionUID = -3518924013378671295L;

	public CellExcpetion(String message) {
		super(message);
	}
}
