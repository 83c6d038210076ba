/*
 * Singleton that identifies a connection's database by comparing its reported product name with
 * each DbProduct's names.
 */
package com.cyvonia.np.sql.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库产品识别。
 */
public enum DbProductManager {

	INSTANCE;

	/**
	 * 按连接的数据库产品名识别产品，未知产品为{@link DbProduct#OTHER}。
	 * 
	 * @param conn 数据库连接
	 * @return 数据库产品
	 */
	public DbProduct detect(Connection conn) {
		String name;
		try {
			name = conn.getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot detect the database product", e);
		}
		// Products are checked in declaration order and the first match wins; when none matches,
		// the result is OTHER.
		for (DbProduct product : DbProduct.values()) {
			if (product.matches(name)) {
				return product;
			}
		}
		return DbProduct.OTHER;
	}

}
