/*
 * Turns a criterion value into an ICriticaFilter. A number becomes an equality NumberFilter. A
 * string is split into a leading comparison sign and an operand, which becomes a NumberFilter if
 * it parses as a double and a StringFilter otherwise. Both filter types call test to map a
 * comparison result to the operator.
 */
package com.cyvonia.np.syntax.function.stat.critica;

import com.cyvonia.np.syntax.SyntaxException;

/**
 * 条件过滤器工厂：数值条件，或如">5"、"<>a"、"ab*"的字符串条件
 */
public final class CriticaFilterFactory {

	/** 条件中的比较符，长的在前 */
	private static final String[] SIGNS = { ">=", "<=", "<>", ">", "<", "=" };

	private static final int[] OPERATORS = { ICriticaFilter.GREATER_EQUAL, ICriticaFilter.LESS_EQUAL,
			ICriticaFilter.NOT_EQUAL, ICriticaFilter.GREATER, ICriticaFilter.LESS, ICriticaFilter.EQUAL };

	private CriticaFilterFactory() {
	}

	public static ICriticaFilter createFilter(Object critica) throws SyntaxException {
		if (critica instanceof Number)
			return new NumberFilter(((Number) critica).doubleValue(), ICriticaFilter.EQUAL);
		// A null criterion is treated as "", which fails number parsing and becomes an EQUAL
		// StringFilter.
		if (critica == null)
			critica = "";
		if (!(critica instanceof String))
			throw new SyntaxException("不支持的条件类型：" + critica);
		String text = (String) critica;
		int operator = ICriticaFilter.EQUAL;
		// Two-character signs are tried first, so ">=5" gives NumberFilter(5, GREATER_EQUAL)
		// rather than ">" with the operand "=5". Text without a sign keeps EQUAL.
		for (int i = 0; i < SIGNS.length; i++) {
			if (text.startsWith(SIGNS[i])) {
				operator = OPERATORS[i];
				text = text.substring(SIGNS[i].length());
				break;
			}
		}
		try {
			return new NumberFilter(Double.parseDouble(text.trim()), operator);
		} catch (NumberFormatException e) {
			return new StringFilter(text, operator);
		}
	}

	/** 按比较符判断比较结果 */
	static boolean test(int result, int operator) {
		switch (operator) {
		case ICriticaFilter.EQUAL:
			return result == 0;
		case ICriticaFilter.NOT_EQUAL:
			return result != 0;
		case ICriticaFilter.GREATER:
			return result > 0;
		case ICriticaFilter.GREATER_EQUAL:
			return result >= 0;
		case ICriticaFilter.LESS:
			return result < 0;
		case ICriticaFilter.LESS_EQUAL:
			return result <= 0;
		default:
			return false;
		}
	}
}
