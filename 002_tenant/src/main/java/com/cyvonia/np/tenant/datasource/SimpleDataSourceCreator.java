/*
 * Builds an unpooled Spring DriverManagerDataSource from a tenant entry, setting the driver only
 * when one is configured and passing merged global and tenant connection properties.
 */
package com.cyvonia.np.tenant.datasource;

import com.cyvonia.np.tenant.TenantJdbcDataSource;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.util.StringUtils;

public class SimpleDataSourceCreator extends AbstractDataSourceCreator {

    @Override
    public DataSource create(TenantJdbcDataSource tjds) {
        logger.info("Create datasource from {}", tjds);
        DriverManagerDataSource ds = new DriverManagerDataSource();
        String driverClassName = this.getDriverClassName(tjds.getUrl());
        // With no driver name set, DriverManager picks a registered driver that accepts the URL.
        if (!StringUtils.isEmpty(driverClassName)) {
            ds.setDriverClassName(driverClassName);
        }
        ds.setUrl(tjds.getUrl());
        ds.setUsername(tjds.getUsername());
        ds.setPassword(tjds.getPassword());
        ds.setSchema(tjds.getSchema());
        ds.setCatalog(tjds.getCatalog());
        // Global properties go in first and tenant overrides after; see getConnectionProperties.
        ds.setConnectionProperties(this.getConnectionProperties(tjds));
        return ds;
    }

}
