/*
 * Snapshot of a connection's metadata used while rendering SQL. quote wraps an identifier in the
 * identifier quote only when it is in the reserved keyword set. It also adjusts the identifier's
 * case to how the database stores unquoted names.
 */
package com.cyvonia.np.sql.db;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 数据库元数据：产品、版本，以及给保留字标识符加引号的方式。
 */
public class DbMetadata {

	private final DbProduct product;
	private final String productName;
	private final String productVersion;
	private final String quoteString;
	private final Set<String> keywords = new HashSet<>();
	private final boolean upperCase;
	private final boolean lowerCase;

	/**
	 * @param product 数据库产品
	 * @param productName 产品名
	 * @param productVersion 产品版本
	 * @param quoteString 标识符引号，空格表示不支持
	 * @param keywords 数据库保留的关键字，逗号分隔
	 * @param upperCase 未加引号的标识符是否以大写保存
	 * @param lowerCase 未加引号的标识符是否以小写保存
	 */
	public DbMetadata(DbProduct product, String productName, String productVersion, String quoteString,
			String keywords, boolean upperCase, boolean lowerCase) {
		this.product = product;
		this.productName = productName;
		this.productVersion = productVersion;
		this.quoteString = quoteString;
		if (keywords != null) {
			for (String keyword : keywords.split(",")) {
				// Entries are trimmed and upper-cased, so " limit" and "LIMIT" are one entry;
				// quote upper-cases before looking up.
				this.keywords.add(keyword.trim().toUpperCase(Locale.ROOT));
			}
		}
		this.upperCase = upperCase;
		this.lowerCase = lowerCase;
	}

	public DbProduct getProduct() {
		return product;
	}

	/**
	 * 写出标识符：数据库保留的关键字加引号（按数据库保存标识符的大小写），其余原样写出。
	 * 
	 * @param identifier 标识符
	 * @return SQL中的标识符
	 */
	public String quote(String identifier) {
		// JDBC reports a space when identifier quoting is unsupported, so a null or blank quote
		// string disables quoting.
		if (quoteString == null || quoteString.trim().isEmpty()
				|| !keywords.contains(identifier.toUpperCase(Locale.ROOT))) {
			return identifier;
		}
		// Example: keywords "LIMIT", quote '"' and upperCase true turn quote("limit") into "LIMIT"
		// wrapped in double quotes, while "name" is returned unchanged.
		String name = upperCase ? identifier.toUpperCase(Locale.ROOT)
				: lowerCase ? identifier.toLowerCase(Locale.ROOT) : identifier;
		return quoteString + name + quoteString;
	}

	@Override
	public String toString() {
		return productName + " " + productVersion;
	}

}
