/*
 * Plain checked exception outside the SyntaxException hierarchy; its four constructors pass
 * message and cause unchanged to Exception.
 */
package com.cyvonia.np.syntax.excel;

/**
 * Excel导入导出的异常类
 */
public class ExcelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExcelException() {
		super();
	}

	public ExcelException(String message) {
		super(message);
	}

	public ExcelException(Throwable cause) {
		super(cause);
	}

	public ExcelException(String message, Throwable cause) {
		super(message, cause);
	}
}
