/*
 * NpSql template backed by JdbcOperations. execute runs the callback through a connection callback
 * and passes the borrowed Connection to the base class. For the default tenant, currentDataSource
 * takes the DataSource from the JdbcTemplate when it is a JdbcAccessor, otherwise the configured
 * default DataSource. Other tenants get the tenant runtime's current DataSource.
 */
package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.spring.NpSqlCallback;
import com.cyvonia.np.tenant.Tenant;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.support.JdbcAccessor;

/**
 * Multi-tenancy NPSql implementation base on {@link JdbcOperations}
 *
 */
public class MultiTenancyNpSqlJdbcTemplate extends MultiTenancyNpSqlTemplateBase {

    private JdbcOperations jdbcTemplate;

    @Override
    public <T> T execute(NpSqlCallback<T> action) throws DataAccessException {
        // The explicit Connection parameter type selects the ConnectionCallback overload of
        // execute rather than the StatementCallback one.
        return getJdbcTemplate().execute((Connection conn) -> execute(conn, action));
    }

    @Override
    protected DataSource currentDataSource(Tenant tenant) {
        DataSource ds = null;
        if (tenant.isDefaultTenant()) {
            // A JdbcAccessor's own DataSource wins even when a default DataSource is also set. If
            // neither yields one, ds stays null and is logged as null.
            if (getJdbcTemplate() instanceof JdbcAccessor) {
                ds = ((JdbcAccessor) getJdbcTemplate()).getDataSource();
            } else if (getDefaultDataSource() != null) {
                ds = getDefaultDataSource();
            }
            logger.trace("Select dataSource from default tenant: {}", ds);
        } else {
            ds = getTenantRuntime().getCurrentTenantDataSource();
            logger.trace("Select dataSource from tenant({}): {}", tenant.getId(), ds);
        }
        return ds;
    }

    public JdbcOperations getJdbcTemplate() {
        return jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcOperations jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
}
