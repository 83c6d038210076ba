package com.cyvonia.np.util.patterns;

/**
 * 通配符匹配：anyChars匹配任意个(含0个)字符，oneChar匹配一个字符，其它字符按原样匹配；需匹配整个文本
 */
public final class Wildcard {

	private final String pattern;

	private final char anyChars;

	private final char oneChar;

	public Wildcard(String pattern, char anyChars, char oneChar) {
		this.pattern = pattern;
		this.anyChars = anyChars;
		this.oneChar = oneChar;
	}

	/** 判断文本是否与模式匹配 */
	public boolean match(String text) {
		int t = 0, p = 0;
		// Position in the pattern after the last anyChars, and the text position it was tried at.
		int starP = -1, starT = 0;
		while (t < text.length()) {
			if (p < pattern.length() && pattern.charAt(p) == anyChars) {
				starP = ++p;
				starT = t;
			} else if (p < pattern.length() && (pattern.charAt(p) == oneChar || pattern.charAt(p) == text.charAt(t))) {
				p++;
				t++;
			} else if (starP >= 0) {
				// Let the last anyChars take one more character and try again.
				p = starP;
				t = ++starT;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == anyChars)
			p++;
		return p == pattern.length();
	}
}
