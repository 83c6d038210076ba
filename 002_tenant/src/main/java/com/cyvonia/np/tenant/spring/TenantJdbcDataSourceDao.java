/*
 * Loads a tenant's JDBC data source records, either all of them or the one for a given usage. The
 * shorter overloads delegate with valueRequired set to true.
 */
package com.cyvonia.np.tenant.spring;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;

import java.util.List;

/**
 * 租户数据来源数据访问对象
 * 
 */
public interface TenantJdbcDataSourceDao {

    default List<? extends TenantJdbcDataSource> listJdbcDataSources(Tenant tenant) {
        return listJdbcDataSources(tenant, true);
    }

    List<? extends TenantJdbcDataSource> listJdbcDataSources(Tenant tenant, boolean valueRequired);

    default TenantJdbcDataSource getJdbcDataSource(Tenant tenant, String usage) {
        return getJdbcDataSource(tenant, usage, true);
    }

    TenantJdbcDataSource getJdbcDataSource(Tenant tenant, String usage, boolean valueRequired);
}
