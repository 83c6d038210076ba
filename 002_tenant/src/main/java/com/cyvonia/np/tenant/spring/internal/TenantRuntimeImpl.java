/*
 * Multi-tenant runtime that works out the current tenant id on every call and hands tenant, data
 * source and cache lookups for that id to the tenant service. The id comes first from the
 * thread-bound holder that runAsTenant sets, then from an optional resolver bean, and otherwise
 * falls back to the default tenant id. The runAs methods that take an id look the tenant up before
 * binding it. The methods that take a Tenant object or use the default id bind without any lookup.
 */
package com.cyvonia.np.tenant.spring.internal;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.spring.CurrentTenantResolver;
import com.cyvonia.np.tenant.spring.TenantCache;
import com.cyvonia.np.tenant.spring.TenantNotFoundException;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.TenantScript;
import com.cyvonia.np.tenant.spring.TenantService;
import com.cyvonia.np.tenant.spring.config.MultitenancyProperties;

import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class TenantRuntimeImpl implements TenantRuntime {

    @Autowired
    private TenantService service;

    @Autowired
    private MultitenancyProperties properties;

    /**
     * Optional bean. When it is absent, any id not bound by runAsTenant resolves to the default
     * tenant.
     */
    @Autowired(required = false)
    private CurrentTenantResolver currentTenantResolver;

    @Override
    public Tenant getCurrentTenant() {
        String tenantId = getCurrentTenantId();
        return this.service.getTenant(tenantId);
    }

    @Override
    public String getCurrentTenantId() {
        // A thread-bound id from runAsTenant takes precedence, so an explicit switch overrides
        // whatever the resolver would return.
        String tenantId = TenantIdHolder.getHolder().get();
        if (tenantId == null) {
            tenantId = resolveTenantId();
        }
        return tenantId != null ? tenantId : Tenant.DEFAULT_TENANT;
    }

    private String resolveTenantId() {
        if (this.currentTenantResolver != null) {
            return this.currentTenantResolver.resolveTenantId();
        }
        return null;
    }

    @Override
    public String getCurrentDataSourceUsageSetting() {
        String usage = this.properties.getDataSource().getUsage();
        return usage != null && usage.length() > 0 ? usage : TenantJdbcDataSource.USAGE_MAIN;
    }

    @Override
    public DataSource getCurrentTenantDataSource() {
        String tenantId = getCurrentTenantId();
        // The usage setting selects which of the tenant's data sources is returned, defaulting to
        // the main usage when none is configured.
        return this.service.getDataSource(tenantId, getCurrentDataSourceUsageSetting());
    }

    @Override
    public TenantCache getCurrentTenantCache() {
        String tenantId = getCurrentTenantId();
        return this.service.getTenantCache(tenantId);
    }

    @Override
    public void runAsTenant(String tenantId, TenantScript runnable) throws TenantNotFoundException {
        // The returned tenant is discarded. The lookup runs before the id is bound, so any failure
        // it raises stops the script from running.
        this.service.getTenant(tenantId);
        TenantHelper.runAsTenant(tenantId, runnable);
    }

    @Override
    public <R> R runAsTenant(String tenantId, Callable<R> callable) throws TenantNotFoundException, Exception {
        this.service.getTenant(tenantId);
        return TenantHelper.runAsTenant(tenantId, callable);
    }

    @Override
    public void runAsTenant(Tenant tenant, TenantScript runnable) {
        Assert.notNull(tenant, "'tenant' must not be null");
        Assert.notNull(runnable, "'runnable' must not be null");
        // Unlike the id variants, this method makes no service lookup and only binds the tenant's
        // id.
        TenantHelper.runAsTenant(tenant.getId(), runnable);
    }

    @Override
    public <R> R runAsTenant(Tenant tenant, Callable<R> callable) throws Exception {
        Assert.notNull(tenant, "'tenant' must not be null");
        Assert.notNull(callable, "'callable' must not be null");
        return TenantHelper.runAsTenant(tenant.getId(), callable);
    }

    @Override
    public void runAsDefaultTenant(TenantScript runnable) {
        Assert.notNull(runnable, "'runnable' must not be null");
        TenantHelper.runAsTenant(Tenant.DEFAULT_TENANT, runnable);
    }

    @Override
    public <R> R runAsDefaultTenant(Callable<R> callable) throws Exception {
        Assert.notNull(callable, "'callable' must not be null");
        return TenantHelper.runAsTenant(Tenant.DEFAULT_TENANT, callable);
    }

}
