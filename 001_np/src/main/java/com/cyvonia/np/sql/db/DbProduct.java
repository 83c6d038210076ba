/*
 * Known database products, each matched by one or more product names. getMetadata reads a
 * connection's DatabaseMetaData into a DbMetadata tagged with this product.
 */
package com.cyvonia.np.sql.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * 数据库产品。
 */
public enum DbProduct {

	/**
	 * OTHER lists no names, so it never matches and serves only as the fallback.
	 */
	H2("H2"), POSTGRESQL("PostgreSQL"), MYSQL("MySQL", "MariaDB"), OTHER;

	private final String[] names;

	DbProduct(String... names) {
		this.names = names;
	}

	boolean matches(String productName) {
		for (String name : names) {
			// The match is exact but case-insensitive: "mariadb" selects MYSQL, and a null name
			// matches nothing.
			if (name.equalsIgnoreCase(productName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 由连接读取数据库元数据。
	 * 
	 * @param conn 数据库连接
	 * @return 数据库元数据
	 */
	public DbMetadata getMetadata(Connection conn) {
		try {
			DatabaseMetaData md = conn.getMetaData();
			return new DbMetadata(this, md.getDatabaseProductName(), md.getDatabaseProductVersion(),
					md.getIdentifierQuoteString(), md.getSQLKeywords(), md.storesUpperCaseIdentifiers(),
					md.storesLowerCaseIdentifiers());
		} catch (SQLException e) {
			// Metadata failures are rethrown unchecked.
			throw new IllegalStateException("Cannot read the database metadata", e);
		}
	}

}
