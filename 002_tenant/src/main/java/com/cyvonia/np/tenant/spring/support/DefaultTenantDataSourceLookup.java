/*
 * Resolves a tenant's DataSource by asking TenantService for the one matching that tenant and the
 * data source usage currently set on TenantRuntime. The service's two not-found exceptions are
 * turned into Spring's DataSourceLookupFailureException, so callers only see the standard lookup
 * failure type.
 */
package com.cyvonia.np.tenant.spring.support;

import com.cyvonia.np.tenant.spring.TenantDataSourceLookup;
import com.cyvonia.np.tenant.spring.TenantDataSourceNotFoundException;
import com.cyvonia.np.tenant.spring.TenantNotFoundException;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.TenantService;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.jdbc.datasource.lookup.DataSourceLookupFailureException;
import org.springframework.util.Assert;

/**
 * DataSource lookup base on {@link TenantService}
 *
 */
public class DefaultTenantDataSourceLookup extends ApplicationObjectSupport implements TenantDataSourceLookup {

    @Autowired
    private TenantService tenantService;
    @Autowired
    private TenantRuntime tenantRuntime;

    @Override
    public DataSource getDataSource(String tenantId) throws DataSourceLookupFailureException {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        // The usage is read once, before the try, so the same value goes to the service and into
        // the failure message.
        String usage = tenantRuntime.getCurrentDataSourceUsageSetting();
        try {
            return this.tenantService.getDataSource(tenantId, usage);
        } catch (TenantNotFoundException | TenantDataSourceNotFoundException e) {
            // The original exception is kept as the cause, and its message is appended after the
            // tenant and usage.
            throw new DataSourceLookupFailureException("DataSource not found for tenant[" + tenantId + "] of usage[" + usage + "]: " + e.getMessage(), e);
        }
    }

}
