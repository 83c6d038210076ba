package com.cyvonia.np.syntax.excel;

/**
 * 打印设置，方向的枚举类型。
 */
public enum OrientationEnum {
	
	/**
	 * 默认
	 */
	DEFAULT,
	/**
	 * 横向
	 */
	HORIZONTAL,
	/**
	 * 纵向
	 */
	VERTICAL
}
