/*
 * Describes a live JDBC connection for SQL generation. The matching database is looked up once, at
 * construction, through DatabaseManager. Version numbers are read from the connection metadata on
 * each call. The condition flag is fixed, and alias handling is never ignored.
 */
package com.cyvonia.np.syntax.interpret;

import com.cyvonia.np.database.DatabaseManager;
import com.cyvonia.np.database.IDatabase;

import java.sql.Connection;
import java.sql.SQLException;

public class DBSQLInfo implements ISQLInfo {
	private Connection conn;
	private boolean isCondition;
	private IDatabase database;
	
	public DBSQLInfo(Connection conn, boolean isCondition) {
		this.conn = conn;
		this.isCondition = isCondition;
		try {
			// A SQLException from the lookup is rethrown unchecked as InterpretError, so
			// construction fails.
			database = DatabaseManager.getInstance().findDatabaseByConnection(conn);
		} catch (SQLException e) {
			throw new InterpretError(e);
		}
	}

	@Override
	public IDatabase getDatabase() {
		return database;
	}

	@Override
	public boolean isDatabase(String... dbNames) {
		// Returns true on the first name the database matches; an empty argument list gives false.
		for ( String dbName : dbNames ) {
			if ( database.isDatabase(dbName) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getMajorVersion() {
		try {
			return conn.getMetaData().getDatabaseMajorVersion();
		} catch (SQLException e) {
			// A metadata failure yields -1, the same value SQLInfoDescr uses when no version is
			// given.
			return -1;
		}
	}

	@Override
	public int getMinorVersion() {
		try {
			return conn.getMetaData().getDatabaseMinorVersion();
		} catch (SQLException e) {
			return -1;
		}
	}

	@Override
	public boolean isCondition() {
		return isCondition;
	}

	@Override
	public boolean getIgnoreAlias() {
		return false;
	}

}
