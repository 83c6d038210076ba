/*
 * NpSql template that runs callbacks on the JDBC connection of a Hibernate native session and
 * chooses the DataSource per tenant. execute passes the callback to
 * HibernateTemplate.executeWithNativeSession, takes the session's Connection and hands it to the
 * base class's connection-level execute. currentDataSource returns the configured default
 * DataSource for the default tenant and the tenant runtime's current DataSource otherwise. The
 * HibernateTemplate must be set before execute is called.
 */
package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.spring.NpSqlCallback;
import com.cyvonia.np.tenant.Tenant;

import java.sql.Connection;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * Multi-tenancy NPSql implementation base on {@link HibernateTemplate}
 *
 */
public class MultiTenancyNpSqlHibernateTemplate extends MultiTenancyNpSqlTemplateBase {

    private HibernateTemplate hibernateTemplate;

    @Override
    public <T> T execute(NpSqlCallback<T> action) throws DataAccessException {
        return getHibernateTemplate().executeWithNativeSession(session -> execute(session, action));
    }

    protected <T> T execute(Session session, NpSqlCallback<T> action) {
        // Casting to SessionImplementor exposes the connection the session itself uses, so the
        // callback runs on that connection rather than opening another.
        Connection conn = ((SessionImplementor) session).connection();
        return execute(conn, action);
    }

    @Override
    protected DataSource currentDataSource(Tenant tenant) {
        DataSource ds = null;
        if (tenant.isDefaultTenant()) {
            // For the default tenant only the configured default DataSource is used. It may be
            // null if the setter was never called.
            ds = getDefaultDataSource();
            logger.trace("Select dataSource from default tenant: {}", ds);
        } else {
            ds = getTenantRuntime().getCurrentTenantDataSource();
            logger.trace("Select dataSource from tenant({}): {}", tenant.getId(), ds);
        }
        return ds;
    }

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }
}
