package com.cyvonia.np.sql.spring;

import org.springframework.dao.DataAccessException;

/**
 * NpSql模版操作。
 */
public interface NpSqlOperations {

	/**
	 * 打开一个SQL会话并执行回调。
	 * 
	 * @param <T> 结果类型
	 * @param action 回调
	 * @return 回调的结果
	 * @throws DataAccessException 数据访问失败
	 */
	<T> T execute(NpSqlCallback<T> action) throws DataAccessException;

}
