package com.cyvonia.np.syntax.interpret;

/**
 * 语言转换的辅助方法
 */
public final class InterpretHelper {

	private InterpretHelper() {
	}

	/**
	 * 输出用引号括起的字符串，字符串中的引号写两次
	 * @param buffer 字符串缓冲区
	 * @param text 字符串
	 * @param quote 引号
	 */
	public static void appendQuoteString(StringBuilder buffer, String text, char quote) {
		buffer.append(quote);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == quote)
				buffer.append(quote);
			buffer.append(c);
		}
		buffer.append(quote);
	}
}
