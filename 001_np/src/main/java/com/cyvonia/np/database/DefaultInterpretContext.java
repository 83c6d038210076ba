/*
 * Immutable holder of the database major and minor version numbers passed to
 * SqlStatement.interpret.
 */
package com.cyvonia.np.database;

/**
 * 缺省的SQL语句解释上下文
 */
public class DefaultInterpretContext implements IInterpretContext {

	private final int majorVersion;

	private final int minorVersion;

	public DefaultInterpretContext(int majorVersion, int minorVersion) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	@Override
	public int getMajorVersion() {
		return majorVersion;
	}

	@Override
	public int getMinorVersion() {
		return minorVersion;
	}
}
