package com.cyvonia.np.sql.spring;

import com.cyvonia.np.sql.Session;

/**
 * 在SQL会话中执行的回调。
 * 
 * @param <T> 结果类型
 */
@FunctionalInterface
public interface NpSqlCallback<T> {

	/**
	 * @param session SQL会话，由模版打开和关闭
	 * @return 结果
	 */
	T doInNpSql(Session session);

}
