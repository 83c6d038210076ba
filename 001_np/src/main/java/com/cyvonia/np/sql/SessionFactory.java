/*
 * Holds an ordered list of table definition providers and opens sessions on connections the caller
 * supplies. Sessions call back into findTable to resolve table names.
 */
package com.cyvonia.np.sql;

import com.cyvonia.np.sql.db.DbMetadata;
import com.cyvonia.np.sql.def.table.TableDefine;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话工厂，持有表定义提供者，线程安全。
 */
public class SessionFactory {

	private final List<TableDefineContainer> providers;

	SessionFactory(List<TableDefineContainer> providers) {
		// The list is copied, so providers added to the builder later do not affect this factory.
		this.providers = new ArrayList<>(providers);
	}

	/**
	 * 在给定连接上打开会话；关闭会话不关闭连接。
	 * 
	 * @param conn 数据库连接
	 * @param dbMetadata 该连接的数据库元数据
	 * @return 会话
	 */
	public Session openSession(Connection conn, DbMetadata dbMetadata) {
		return new Session(this, conn, dbMetadata);
	}

	/**
	 * 依次在各提供者中查找表定义。
	 * 
	 * @param name 表名
	 * @return 表定义，没有时为null
	 */
	TableDefine findTable(String name) {
		// The first provider that knows the name wins.
		for (TableDefineContainer provider : providers) {
			TableDefine table = provider.findTable(name);
			if (table != null) {
				return table;
			}
		}
		return null;
	}

}
