/*
 * Describes the target database, its version, and whether SQL is being built for a condition.
 */
package com.cyvonia.np.syntax.interpret;

import com.cyvonia.np.database.IDatabase;

public interface ISQLInfo {
	
	IDatabase getDatabase();
	
	boolean isDatabase(String... dbNames);
	
	int getMajorVersion();
	
	int getMinorVersion();
	
	boolean isCondition();
	
	boolean getIgnoreAlias();
	
}
