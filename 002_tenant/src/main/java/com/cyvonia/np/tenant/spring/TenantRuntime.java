/*
 * Gives access to the caller's current tenant, its id, its data source usage setting, its data
 * source and its cache. It also runs a TenantScript or Callable as a given tenant or as the
 * default one. The overloads that take a tenant id declare TenantNotFoundException. The Callable
 * forms return the task's result and declare Exception.
 */
package com.cyvonia.np.tenant.spring;

import com.cyvonia.np.tenant.Tenant;

import java.util.concurrent.Callable;

import javax.sql.DataSource;

/**
 * 租户运行时工具类
 * 
 */
public interface TenantRuntime {

    /**
     * 获取当前租户
     */
    Tenant getCurrentTenant();

    /**
     * 获取当前租户Id
     */
    String getCurrentTenantId();

    /**
     * 获取当前租户数据源用途配置
     */
    String getCurrentDataSourceUsageSetting();

    /**
     * 获取当前租户数据源
     */
    DataSource getCurrentTenantDataSource();

    /**
     * 获取当前租户缓存
     */
    TenantCache getCurrentTenantCache();

    void runAsTenant(String tenantId, TenantScript script) throws TenantNotFoundException;

    <R> R runAsTenant(String tenantId, Callable<R> task) throws TenantNotFoundException, Exception;

    void runAsTenant(Tenant tenant, TenantScript script);

    <R> R runAsTenant(Tenant tenant, Callable<R> task) throws Exception;

    void runAsDefaultTenant(TenantScript script);

    <R> R runAsDefaultTenant(Callable<R> task) throws Exception;

}
