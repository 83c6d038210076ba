package com.cyvonia.np.syntax.excel;

/**
 * 打印设置，页格式枚举。
 */
public enum PaperSizeEnum {
	/**
	 * 默认
	 */
	DEFAULT,
	/**
	 * A3
	 */
	A3,
	/**
	 * A4
	 */
	A4,
	/**
	 * A5
	 */
	A5,
	/**
	 * B4
	 */
	B4,
	/**
	 * B5
	 */
	B5
}
