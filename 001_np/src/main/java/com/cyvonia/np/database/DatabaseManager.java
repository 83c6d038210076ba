/*
 * Singleton registry of known dialects keyed by JDBC product-name prefix, plus a generic default.
 * findDatabaseByConnection matches the connection's product name against the keys in insertion
 * order. findDatabase matches a dialect name or alias. Both return the default dialect when
 * nothing matches.
 */
package com.cyvonia.np.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据库管理器：按连接找到数据库方言
 */
public class DatabaseManager {

	private static final DatabaseManager INSTANCE = new DatabaseManager();

	private static final String TIMESTAMP = "TIMESTAMP '%s'";

	private static final String TO_DATE = "TO_DATE('%s','YYYY-MM-DD HH24:MI:SS')";

	/**
	 * Arguments are fixed as %1$d rows to skip and %2$d rows to return, and explicit indexes let
	 * LIMIT put the count first. For rows 11 to 20 this gives " LIMIT 10 OFFSET 10".
	 */
	private static final String LIMIT = " LIMIT %2$d OFFSET %1$d";

	private static final String FETCH = " OFFSET %1$d ROWS FETCH NEXT %2$d ROWS ONLY";

	// 通用数据库
	private final Database defaultDatabase = new Database("DEFAULT", "Default", descriptor(false, true),
			TIMESTAMP, null, "", "VARCHAR");

	// 已知数据库，以JDBC产品名称前缀为键
	private final Map<String, Database> databases = new LinkedHashMap<>();

	private DatabaseManager() {
		// One instance is shared by the MySQL and MariaDB keys, so both resolve to the same
		// object, named "MYSQL" with alias "MARIADB".
		Database mysql = new Database("MYSQL", "MySQL", new DatabaseDescriptor(false, true, "", "CONCAT"),
				TIMESTAMP, LIMIT, "", "VARCHAR", "MARIADB");
		databases.put("H2", new Database("H2", "H2", descriptor(false, true), TIMESTAMP, FETCH, "", "VARCHAR"));
		databases.put("PostgreSQL",
				new Database("POSTGRESQL", "PostgreSQL", descriptor(false, true), TIMESTAMP, FETCH, "", "VARCHAR"));
		databases.put("MySQL", mysql);
		databases.put("MariaDB", mysql);
		databases.put("Oracle",
				new Database("ORACLE", "Oracle", descriptor(true, false), TO_DATE, null, "ORDER BY NULL", "VARCHAR2"));
		databases.put("DM", new Database("DM", "DM", descriptor(true, false), TO_DATE, null, "ORDER BY NULL", "VARCHAR2"));
		databases.put("Kingbase",
				new Database("KINGBASE", "Kingbase", descriptor(false, true), TIMESTAMP, LIMIT, "", "VARCHAR"));
		databases.put("HDB", new Database("HANA", "HANA", descriptor(false, true), TIMESTAMP, LIMIT, "", "NVARCHAR"));
		databases.put("GBase", new Database("GBASE", "GBase", descriptor(false, true), TIMESTAMP, null, "", "VARCHAR"));
		databases.put("DB2",
				new Database("DB2", "DB2", descriptor(false, true), "TIMESTAMP('%s')", null, "", "VARCHAR"));
		databases.put("Impala",
				new Database("IMPALA", "Impala", descriptor(false, true), TIMESTAMP, LIMIT, "", "STRING"));
		databases.put("Microsoft SQL Server", new Database("MSSQL", "SQL Server",
				new DatabaseDescriptor(false, true, " + ", ""), "CONVERT(DATETIME,'%s',120)", null,
				"ORDER BY (SELECT NULL)", "NVARCHAR", "SQLSERVER"));
	}

	/**
	 * Descriptor with " || " concatenation and no concatenation function, used by most dialects
	 * here.
	 */
	private static DatabaseDescriptor descriptor(boolean supportInnerOrderBy, boolean supportEmptyString) {
		return new DatabaseDescriptor(supportInnerOrderBy, supportEmptyString, " || ", "");
	}

	public static DatabaseManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 按连接的数据库产品名称查找数据库，未知产品返回通用数据库
	 */
	public IDatabase findDatabaseByConnection(Connection conn) throws SQLException {
		// regionMatches with ignoreCase compares only the first prefix.length() characters, so a
		// product name "mysql" matches the key "MySQL". A product name shorter than the prefix
		// never matches.
		String productName = conn.getMetaData().getDatabaseProductName();
		for (Map.Entry<String, Database> entry : databases.entrySet()) {
			String prefix = entry.getKey();
			if (productName.regionMatches(true, 0, prefix, 0, prefix.length())) {
				return entry.getValue();
			}
		}
		return defaultDatabase;
	}

	/**
	 * 按名称查找数据库，未知名称返回通用数据库
	 */
	public IDatabase findDatabase(String name) {
		// The shared MySQL instance is visited twice, which changes nothing. The default dialect
		// is not in the map, so it is reached only as the fallback.
		for (Database database : databases.values()) {
			if (database.isDatabase(name)) {
				return database;
			}
		}
		return defaultDatabase;
	}

	public IDatabase getDefaultDatabase() {
		return defaultDatabase;
	}
}
