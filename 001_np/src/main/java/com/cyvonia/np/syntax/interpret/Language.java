package com.cyvonia.np.syntax.interpret;

/**
 * 语言定义常量。
 *
 */
public enum Language {
	/**
	 * 公式。
	 */
	FORMULA, 
	
	/**
	 * 解释。
	 */
	EXPLAIN,
	
	/**
	 * SQL语句。
	 */
	SQL, 
	
	/**
	 * EXCEL表达式。
	 */
	EXCEL, 
	
	/**
	 * JQMDX表达式。
	 */
	JQMDX,
	
	/**
	 * JS表达式。
	 */
	JavaScript  
}
