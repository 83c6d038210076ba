package com.cyvonia.np.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库连接提供器。<br>
 * 每次调用返回的连接由调用者负责关闭。
 */
public interface IConnectionProvider {

	/**
	 * 打开默认连接。
	 */
	Connection openDefault() throws SQLException;

	/**
	 * 打开指定名称的连接。
	 * 
	 * @param connName 连接名称
	 */
	Connection open(String connName) throws SQLException;

}
