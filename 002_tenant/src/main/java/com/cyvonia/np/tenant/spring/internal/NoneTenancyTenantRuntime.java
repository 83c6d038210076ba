/*
 * Single-tenant runtime in which every lookup answers with one default tenant and one cache, both
 * built in afterPropertiesSet, so both are null until Spring has initialized the bean.
 * getCurrentTenantId always returns the default tenant constant, even inside runAsTenant, because
 * this class never reads the thread-bound id that the runAs methods set through the shared helper.
 * The data source usage falls back to the main usage when the configured value is null or empty.
 * getCurrentTenantDataSource returns null, so this runtime hands out no data source.
 */
package com.cyvonia.np.tenant.spring.internal;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.spring.TenantCache;
import com.cyvonia.np.tenant.spring.TenantNotFoundException;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.TenantScript;
import com.cyvonia.np.tenant.spring.config.MultitenancyProperties;
import com.cyvonia.np.tenant.support.NpTenant;

import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class NoneTenancyTenantRuntime implements TenantRuntime, InitializingBean {

    @Autowired
    private MultitenancyProperties properties;

    private Tenant defaultTenant;

    private TenantCacheImpl defaultTenantCache;

    /**
     * Subclasses can override this to supply a different default tenant. afterPropertiesSet calls
     * it once and wraps the result in the default cache.
     */
    protected Tenant createDefaultTenant() {
        return NpTenant.DEFAULT;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        this.defaultTenant = createDefaultTenant();
        this.defaultTenantCache = new TenantCacheImpl(this.defaultTenant);
    }

    @Override
    public Tenant getCurrentTenant() {
        return this.defaultTenant;
    }

    @Override
    public String getCurrentTenantId() {
        return Tenant.DEFAULT_TENANT;
    }

    @Override
    public String getCurrentDataSourceUsageSetting() {
        // For example, a usage of null or "" gives the main usage key, and any non-empty value is
        // returned unchanged.
        String usage = this.properties.getDataSource().getUsage();
        return usage != null && usage.length() > 0 ? usage : TenantJdbcDataSource.USAGE_MAIN;
    }

    @Override
    public DataSource getCurrentTenantDataSource() {
        return null;
    }

    @Override
    public TenantCache getCurrentTenantCache() {
        return this.defaultTenantCache;
    }

    @Override
    public void runAsTenant(String tenantId, TenantScript runnable) throws TenantNotFoundException {
        // The id is passed straight through with no tenant lookup. The helper replaces a null id
        // with the default tenant id.
        TenantHelper.runAsTenant(tenantId, runnable);
    }

    @Override
    public <R> R runAsTenant(String tenantId, Callable<R> callable) throws TenantNotFoundException, Exception {
        return TenantHelper.runAsTenant(tenantId, callable);
    }

    @Override
    public void runAsTenant(Tenant tenant, TenantScript runnable) {
        // These checks fail before anything is bound. Only the tenant's id is then bound for the
        // call, not the tenant object.
        Assert.notNull(tenant, "'tenant' must not be null");
        Assert.notNull(runnable, "'runnable' must not be null");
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
        // Binds the default id through the same helper, so any id bound before the call is
        // restored afterwards.
        TenantHelper.runAsTenant(Tenant.DEFAULT_TENANT, runnable);
    }

    @Override
    public <R> R runAsDefaultTenant(Callable<R> callable) throws Exception {
        Assert.notNull(callable, "'callable' must not be null");
        return TenantHelper.runAsTenant(Tenant.DEFAULT_TENANT, callable);
    }

}
