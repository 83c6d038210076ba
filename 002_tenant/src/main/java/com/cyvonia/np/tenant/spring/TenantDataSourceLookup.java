/*
 * Maps a tenant id to its DataSource and reports failure with Spring's unchecked
 * DataSourceLookupFailureException.
 */
package com.cyvonia.np.tenant.spring;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.DataSourceLookupFailureException;

/**
 * 租户数据源
 * 
 */
public interface TenantDataSourceLookup {
    DataSource getDataSource(String tenantId) throws DataSourceLookupFailureException;
}
