/*
 * Static text helpers for references: quoting a sheet prefix, and converting between 1-based
 * column numbers and letter names, used by Position, Region and the node classes.
 */
package com.cyvonia.np.syntax.cell;

/**
 * 单元格引用文本的辅助方法
 */
public final class Cells {

	private Cells() {
	}

	/**
	 * 输出页签前缀(含"!")。名称含字母、数字、"_"、"."以外的字符或以数字开头时加单引号，名称中的单引号写两遍，
	 * 与Excel公式的写法一致：Sheet1!、'My Data'!、'Bob''s'!
	 */
	public static void printSheetName(String sheetName, StringBuilder buffer) {
		boolean quote = Character.isDigit(sheetName.charAt(0));
		for (int i = 0; i < sheetName.length() && !quote; i++) {
			char c = sheetName.charAt(i);
			quote = !(Character.isLetterOrDigit(c) || c == '_' || c == '.');
		}
		if (quote) {
			buffer.append('\'').append(sheetName.replace("'", "''")).append('\'');
		} else {
			buffer.append(sheetName);
		}
		buffer.append('!');
	}

	/**
	 * 列号转列名：1为A，26为Z，27为AA
	 */
	static String colName(int col) {
		StringBuilder name = new StringBuilder(3);
		// Bijective base 26: for 28, (28-1)%26 = 1 gives B, then n = 27/26 = 1 gives A, so the
		// result is AB. Zero or a negative number yields an empty string.
		for (int n = col; n > 0; n = (n - 1) / 26) {
			name.insert(0, (char) ('A' + (n - 1) % 26));
		}
		return name.toString();
	}

	/**
	 * 列名转列号(不区分大小写)：A为1，AA为27；含字母以外的字符时返回-1
	 */
	static int colIndex(String name) {
		int col = 0;
		for (int i = 0; i < name.length(); i++) {
			char c = Character.toUpperCase(name.charAt(i));
			// The guard rejects a name whose value would overflow int at the next multiply.
			if (c < 'A' || c > 'Z' || col > (Integer.MAX_VALUE - 26) / 26) {
				return -1;
			}
			col = col * 26 + (c - 'A' + 1);
		}
		return name.isEmpty() ? -1 : col;
	}
}
