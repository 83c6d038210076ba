/*
 * Tests values against a criterion string. Null counts as "", and other non-strings pass only
 * NOT_EQUAL. Wildcard patterns are matched case-insensitively for EQUAL and NOT_EQUAL, and all
 * other cases use the case-sensitive String.compareTo.
 */
package com.cyvonia.np.syntax.function.stat.critica;

import com.cyvonia.np.util.patterns.Wildcard;

/**
 * 字符串条件：等于和不等于时支持通配符*和?(不区分大小写)，null与空串视为相等
 */
public class StringFilter implements ICriticaFilter {

	private final String value;

	private final int operator;

	private final Wildcard wildcard;

	public StringFilter(String value, int operator) {
		this.value = value;
		this.operator = operator;
		boolean hasWildcard = value.indexOf('*') >= 0 || value.indexOf('?') >= 0;
		// Wildcards under > or < are compared literally, so ">a*" orders values against the text
		// "a*".
		this.wildcard = hasWildcard && (operator == EQUAL || operator == NOT_EQUAL)
				? new Wildcard(value.toLowerCase(), '*', '?') : null;
	}

	@Override
	public boolean filter(Object v) {
		if (v == null)
			v = "";
		if (!(v instanceof String))
			return operator == NOT_EQUAL;
		if (wildcard != null) {
			boolean matched = wildcard.match(((String) v).toLowerCase());
			return operator == EQUAL ? matched : !matched;
		}
		return CriticaFilterFactory.test(((String) v).compareTo(value), operator);
	}
}
