/*
 * A checked error that Patterns.parse throws when a ${ macro never closes.
 */
package com.cyvonia.np.util.patterns;

/**
 * 宏解析异常
 */
public class PatternException extends Exception {

	private static final long serialVersionUID = 1L;

	public PatternException(String message) {
		super(message);
	}
}
