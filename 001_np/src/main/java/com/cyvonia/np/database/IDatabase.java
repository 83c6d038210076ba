package com.cyvonia.np.database;

import com.cyvonia.np.database.paging.IPagingSQLBuilder;
import com.cyvonia.np.database.sql.ISQLInterpretor;
import com.cyvonia.np.database.syntax.ISyntaxInterpretor;

/**
 * 数据库（方言），每种数据库产品一个对象
 */
public interface IDatabase {

	/**
	 * @return 数据库名称，如ORACLE、MSSQL、MYSQL
	 */
	String getName();

	/**
	 * @return 数据库显示名称
	 */
	String getTitle();

	/**
	 * 是否为指定名称（或别名）的数据库，不区分大小写
	 */
	boolean isDatabase(String dbName);

	/**
	 * @return 数据库特性描述
	 */
	DatabaseDescriptor getDescriptor();

	/**
	 * @return SQL解释器
	 */
	ISQLInterpretor getSQLInterpretor();

	/**
	 * @return 公式函数的SQL解释器，不为空
	 */
	ISyntaxInterpretor getSyntaxInterpretor();

	/**
	 * @return 新的分页SQL构造器
	 */
	IPagingSQLBuilder createPagingSQLBuilder() throws DBException;
}
