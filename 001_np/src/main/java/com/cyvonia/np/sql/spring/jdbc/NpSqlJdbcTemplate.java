/*
 * Runs each callback in an NpSql session opened on the connection that JdbcOperations supplies, so
 * it joins that template's connection and transaction handling. Metadata is detected from the
 * first such connection and cached; sessionFactory and jdbcTemplate must be set before execute.
 */
package com.cyvonia.np.sql.spring.jdbc;

import com.cyvonia.np.sql.Session;
import com.cyvonia.np.sql.SessionFactory;
import com.cyvonia.np.sql.db.DbMetadata;
import com.cyvonia.np.sql.db.DbProductManager;
import com.cyvonia.np.sql.spring.NpSqlCallback;
import com.cyvonia.np.sql.spring.NpSqlOperations;

import java.sql.Connection;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcOperations;

/**
 * 基于{@link JdbcOperations}的NpSql模版：会话使用模版的连接，参与其事务。
 */
public class NpSqlJdbcTemplate implements NpSqlOperations {

	private SessionFactory sessionFactory;
	private JdbcOperations jdbcTemplate;
	/**
	 * 首次执行时识别，之后沿用
	 */
	private volatile DbMetadata dbMetadata;

	@Override
	public <T> T execute(NpSqlCallback<T> action) throws DataAccessException {
		// The cast selects the ConnectionCallback overload of execute for the lambda.
		return jdbcTemplate.execute((ConnectionCallback<T>) conn -> {
			try (Session session = sessionFactory.openSession(conn, getDbMetadata(conn))) {
				return action.doInNpSql(session);
			}
		});
	}

	private DbMetadata getDbMetadata(Connection conn) {
		if (dbMetadata == null) {
			// The field is volatile for visibility; two concurrent first calls may both detect,
			// and either result is kept.
			dbMetadata = DbProductManager.INSTANCE.detect(conn).getMetadata(conn);
		}
		return dbMetadata;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void setJdbcTemplate(JdbcOperations jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

}
