/*
 * Runs NpSql sessions on the JDBC connection behind the current Hibernate session, so NpSql work
 * shares Hibernate's transaction. Database metadata is detected once from the configured
 * DataSource and cached for later calls. sessionFactory, hibernateTemplate and dataSource must all
 * be set before execute is called.
 */
package com.cyvonia.np.sql.spring.hibernate;

import com.cyvonia.np.sql.Session;
import com.cyvonia.np.sql.SessionFactory;
import com.cyvonia.np.sql.db.DbMetadata;
import com.cyvonia.np.sql.db.DbProductManager;
import com.cyvonia.np.sql.spring.NpSqlCallback;
import com.cyvonia.np.sql.spring.NpSqlOperations;

import java.sql.Connection;

import javax.sql.DataSource;

import org.hibernate.engine.spi.SessionImplementor;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * 基于{@link HibernateTemplate}的单数据源NpSql模版：会话使用Hibernate会话的连接，参与其事务。
 */
public class NpSqlSingleDataSourceHibernateTemplate implements NpSqlOperations {

	private SessionFactory sessionFactory;
	private HibernateTemplate hibernateTemplate;
	/**
	 * Hibernate会话工厂所用的数据源，据此识别数据库元数据
	 */
	private DataSource dataSource;
	private volatile DbMetadata dbMetadata;

	@Override
	public <T> T execute(NpSqlCallback<T> action) throws DataAccessException {
		return hibernateTemplate.executeWithNativeSession(hsession -> {
			// The native Session is cast to SessionImplementor to reach its JDBC connection.
			Connection conn = ((SessionImplementor) hsession).connection();
			// The NpSql session is closed when the callback returns or throws.
			try (Session session = sessionFactory.openSession(conn, getDbMetadata())) {
				return action.doInNpSql(session);
			}
		});
	}

	private DbMetadata getDbMetadata() {
		if (dbMetadata == null) {
			// DataSourceUtils hands out a connection bound to the current transaction if there is
			// one, and the finally block returns it through DataSourceUtils even when detection
			// throws.
			Connection conn = DataSourceUtils.getConnection(dataSource);
			try {
				dbMetadata = DbProductManager.INSTANCE.detect(conn).getMetadata(conn);
			} finally {
				DataSourceUtils.releaseConnection(conn, dataSource);
			}
		}
		return dbMetadata;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

}
