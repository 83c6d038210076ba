/*
 * Finds ${...} macros in a text and then rewrites them. parse stores the text and the start offset
 * and end-exclusive offset of each macro. repace copies the text between macros and puts each
 * macro's translation in its place. parse must run before repace, and each call to parse discards
 * the results of the previous one.
 */
package com.cyvonia.np.util.patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本中的宏：${...}。宏内可嵌套花括号，引号中的花括号不计；宏外单引号字符串中的内容不处理。
 */
public class Patterns {

	private static final String BEGIN = "${";

	private String text;

	// 各个宏的起止位置（含界定符）
	private final List<int[]> macros = new ArrayList<>();

	/**
	 * @return 新的宏处理对象
	 */
	public static Patterns getInstance() {
		return new Patterns();
	}

	/**
	 * 查找文本中的宏
	 */
	public void parse(String text) throws PatternException {
		this.text = text;
		macros.clear();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\'') {
				// Skips a quoted run outside a macro, so a ${ inside 'literal' text is left alone;
				// an unclosed quote skips to the end of the text.
				i = skipQuoted(text, i);
			} else if (text.startsWith(BEGIN, i)) {
				int end = findEnd(text, i + BEGIN.length());
				if (end < 0) {
					throw new PatternException("宏表达式未结束：" + text.substring(i));
				}
				// For "a${x}b", findEnd returns 4 and the macro is stored as [1, 5].
				macros.add(new int[] { i, end + 1 });
				i = end + 1;
			} else {
				i++;
			}
		}
	}

	private static int skipQuoted(String text, int start) {
		int end = text.indexOf(text.charAt(start), start + 1);
		return end < 0 ? text.length() : end + 1;
	}

	private static int findEnd(String text, int start) {
		int depth = 0;
		int i = start;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				i = skipQuoted(text, i);
				continue;
			}
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				if (depth == 0) {
					return i;
				}
				depth--;
			}
			i++;
		}
		return -1;
	}

	/**
	 * 用翻译器的结果替换各个宏
	 */
	public String repace(ITranslator translator) {
		StringBuilder buffer = new StringBuilder();
		int last = 0;
		for (int[] macro : macros) {
			buffer.append(text, last, macro[0]);
			// For [1, 5], the translator gets "x" and the whole macro length, 4.
			String[] values = translator.translate(text.substring(macro[0] + BEGIN.length(), macro[1] - 1),
					macro[1] - macro[0]);
			if (values == null) {
				buffer.append(text, macro[0], macro[1]);
			} else {
				buffer.append(String.join(",", values));
			}
			last = macro[1];
		}
		return buffer.append(text, last, text.length()).toString();
	}
}
