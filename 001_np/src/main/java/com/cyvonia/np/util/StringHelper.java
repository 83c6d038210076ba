package com.cyvonia.np.util;

public final class StringHelper {
	
	private StringHelper() {
	}
	
	/**
	 * Expands a region such as K01:K05 into every code from the first to the last, zero-padded to
	 * the width of the first code's digits. Returns null when the text is not a region: not two
	 * parts, no trailing digits, different prefixes, or a first number above the last.
	 */
	public static String[] regionStringToArray(String text) {
		if (text == null) {
			return null;
		}
		String[] ends = text.split(":");
		if (ends.length != 2) {
			return null;
		}
		String first = ends[0].trim();
		String last = ends[1].trim();
		int firstDigitStart = digitStart(first);
		int lastDigitStart = digitStart(last);
		if (firstDigitStart == first.length() || lastDigitStart == last.length()) {
			return null;
		}
		String prefix = first.substring(0, firstDigitStart);
		if (!prefix.equals(last.substring(0, lastDigitStart))) {
			return null;
		}
		long from;
		long to;
		try {
			from = Long.parseLong(first.substring(firstDigitStart));
			to = Long.parseLong(last.substring(lastDigitStart));
		} catch (NumberFormatException e) {
			return null;
		}
		if (from > to) {
			return null;
		}
		int width = first.length() - firstDigitStart;
		String[] codes = new String[(int) (to - from + 1)];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = prefix + String.format("%0" + width + "d", from + i);
		}
		return codes;
	}
	
	// Index where the trailing run of digits begins.
	private static int digitStart(String code) {
		int i = code.length();
		while (i > 0 && Character.isDigit(code.charAt(i - 1))) {
			i--;
		}
		return i;
	}
	
}
