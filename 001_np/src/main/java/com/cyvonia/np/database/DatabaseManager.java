package com.cyvonia.np.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库管理器：按连接找到数据库方言
 */
public class DatabaseManager {

	private static final DatabaseManager INSTANCE = new DatabaseManager();

	private static final String TIMESTAMP = "TIMESTAMP '%s'";

	private static final String TO_DATE = "TO_DATE('%s','YYYY-MM-DD HH24:MI:SS')";

	private static final String LIMIT = " LIMIT %2$d OFFSET %1$d";

	private static final String FETCH = " OFFSET %1$d ROWS FETCH NEXT %2$d ROWS ONLY";

	// 通用数据库
	private final Database defaultDatabase = new Database("DEFAULT", "Default", descriptor(false, true),
			TIMESTAMP, null, "", "VARCHAR");

	// 已知数据库，与JDBC产品名称前缀对应
	private final List<String> productNames = Arrays.asList("H2", "PostgreSQL", "MySQL", "MariaDB", "Oracle",
			"DM", "Kingbase", "HDB", "GBase", "DB2", "Impala", "Microsoft SQL Server");

	private final List<Database> databases;

	private DatabaseManager() {
		Database mysql = new Database("MYSQL", "MySQL", new DatabaseDescriptor(false, true, "", "CONCAT"),
				TIMESTAMP, LIMIT, "", "VARCHAR", "MARIADB");
		databases = Arrays.asList(
				new Database("H2", "H2", descriptor(false, true), TIMESTAMP, FETCH, "", "VARCHAR"),
				new Database("POSTGRESQL", "PostgreSQL", descriptor(false, true), TIMESTAMP, FETCH, "", "VARCHAR"),
				mysql, mysql,
				new Database("ORACLE", "Oracle", descriptor(true, false), TO_DATE, null, "ORDER BY NULL", "VARCHAR2"),
				new Database("DM", "DM", descriptor(true, false), TO_DATE, null, "ORDER BY NULL", "VARCHAR2"),
				new Database("KINGBASE", "Kingbase", descriptor(false, true), TIMESTAMP, LIMIT, "", "VARCHAR"),
				new Database("HANA", "HANA", descriptor(false, true), TIMESTAMP, LIMIT, "", "NVARCHAR"),
				new Database("GBASE", "GBase", descriptor(false, true), TIMESTAMP, null, "", "VARCHAR"),
				new Database("DB2", "DB2", descriptor(false, true), "TIMESTAMP('%s')", null, "", "VARCHAR"),
				new Database("IMPALA", "Impala", descriptor(false, true), TIMESTAMP, LIMIT, "", "STRING"),
				new Database("MSSQL", "SQL Server", new DatabaseDescriptor(false, true, " + ", ""),
						"CONVERT(DATETIME,'%s',120)", null, "ORDER BY (SELECT NULL)", "NVARCHAR", "SQLSERVER"));
	}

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
		String productName = conn.getMetaData().getDatabaseProductName();
		for (int i = 0; i < productNames.size(); i++) {
			if (productName.regionMatches(true, 0, productNames.get(i), 0, productNames.get(i).length())) {
				return databases.get(i);
			}
		}
		return defaultDatabase;
	}

	/**
	 * 按名称查找数据库，未知名称返回通用数据库
	 */
	public IDatabase findDatabase(String name) {
		for (Database database : databases) {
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
