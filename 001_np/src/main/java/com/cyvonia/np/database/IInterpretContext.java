package com.cyvonia.np.database;

/**
 * SQL语句解释上下文
 */
public interface IInterpretContext {

	/**
	 * @return 数据库主版本号
	 */
	int getMajorVersion();

	/**
	 * @return 数据库次版本号
	 */
	int getMinorVersion();
}
