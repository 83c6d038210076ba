package com.cyvonia.np.util.patterns;

/**
 * 宏翻译器
 */
public interface ITranslator {

	/**
	 * 翻译一个宏
	 * 
	 * @param pattern
	 *            宏的内容，不含界定符
	 * @param length
	 *            整个宏在原文中的长度
	 * @return 替换文本，多个时以逗号连接；返回null时保留原文
	 */
	String[] translate(String pattern, int length);
}
