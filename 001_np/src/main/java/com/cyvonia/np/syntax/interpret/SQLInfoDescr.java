/*
 * Describes a target database for SQL generation without holding a connection; every value is
 * given at construction. The two-argument constructor sets both versions to -1. ignoreAlias stays
 * false unless the five-argument constructor sets it.
 */
package com.cyvonia.np.syntax.interpret;

import com.cyvonia.np.database.IDatabase;

public class SQLInfoDescr implements ISQLInfo {
	private final IDatabase database;
	private final boolean isCondition;
	private final int majorVer;
	private final int minorVer;
	/**
	 * Not final, because the five-argument constructor assigns it after delegating to the
	 * four-argument one.
	 */
	private boolean ignoreAlias;
	
	public SQLInfoDescr(IDatabase database, boolean isCondition, int majorVer, int minorVer) {
		this.database = database;
		this.isCondition = isCondition;
		this.majorVer = majorVer;
		this.minorVer = minorVer;
	}
	
	public SQLInfoDescr(IDatabase database, boolean isCondition, int majorVer, int minorVer, boolean ignoreAlias) {
		this(database, isCondition, majorVer, minorVer);
		// Assigned after this(...) returns, so the delegated constructor cannot overwrite it.
		this.ignoreAlias = ignoreAlias;
	}
	
	public SQLInfoDescr(IDatabase database, boolean isCondition) {
		this(database, isCondition, -1, -1);
	}
	
	@Override
	public IDatabase getDatabase() {
		return database;
	}
	
	@Override
	public boolean isDatabase(String... dbNames) {
		// Returns true on the first name the database matches; with no names given it returns
		// false.
		for ( String dbName : dbNames ) {
			if ( database.isDatabase(dbName) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getMajorVersion() {
		return majorVer;
	}
	
	@Override
	public int getMinorVersion() {
		return minorVer;
	}
	
	@Override
	public boolean isCondition() {
		return isCondition;
	}
	
	@Override
	public boolean getIgnoreAlias() {
		return ignoreAlias;
	}

}
