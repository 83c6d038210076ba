/*
 * Manages loaded tenants and their resources: it initialises or loads tenants by id, unloads or
 * removes them, and resolves their JDBC data source records, their live DataSources keyed by
 * usage, and their caches. The main-data-source shortcuts fix the usage to
 * TenantJdbcDataSource.USAGE_MAIN.
 */
package com.cyvonia.np.tenant.spring;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 租户服务
 * 
 */
public interface TenantService {

    /**
     * 初始化所有租户数据源
     */
    void init();

    /**
     * 初始化指定租户数据源
     */
    Tenant initTenant(String tenantId) throws TenantNotFoundException;

    /**
     * 加载指定租户，如果已经存在直接返回，如果不存在则加载并返回新加载的租户
     */
    Tenant loadTenant(String tenantId) throws TenantNotFoundException;

    /**
     * 卸载租户
     */
    void unload(String tenantId) throws TenantNotFoundException;

    List<? extends Tenant> listTenants();

    /**
     * 获取默认租户
     */
    Tenant getDefaultTenant();

    Tenant getTenant(String tenantId) throws TenantNotFoundException;

    boolean existsTenant(String tenantId);

    void removeTenant(String tenantId);

    List<? extends TenantJdbcDataSource> getTenantDataSources(String tenantId);

    TenantJdbcDataSource getTenantDataSource(String tenantId, String usage);

    /**
     * Unlike getMainDataSource, this makes no default-tenant check; the id is passed straight
     * through to getTenantDataSource.
     */
    default TenantJdbcDataSource getTenantMainDataSource(String tenantId) {
        return getTenantDataSource(tenantId, TenantJdbcDataSource.USAGE_MAIN);
    }

    Map<String, DataSource> getDataSources(String tenantId) throws TenantNotFoundException;

    DataSource getDataSource(String tenantId, String usage)
            throws TenantNotFoundException, TenantDataSourceNotFoundException;

    /**
     * Returns null for the default tenant id without any lookup. Any other id goes to
     * getDataSource with the main usage and may throw either declared exception; this includes
     * null, since equals is called on the constant.
     */
    default DataSource getMainDataSource(String tenantId)
            throws TenantNotFoundException, TenantDataSourceNotFoundException {
        return Tenant.DEFAULT_TENANT.equals(tenantId) ? null
            : getDataSource(tenantId, TenantJdbcDataSource.USAGE_MAIN);
    }

    /**
     * 获取默认租户缓存
     */
    TenantCache getDefaultTenantCache();

    /**
     * 获取指定租户缓存
     */
    TenantCache getTenantCache(String tenantId) throws TenantNotFoundException;
}
