/*
 * Spring application event that carries a tenant together with its data sources, keyed by usage
 * name. The constructor rejects a null map, and the main data source is read from that map under
 * the main usage key.
 */
package com.cyvonia.np.tenant.spring.event;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.util.Assert;

public class TenantDataSourceInitedEvent extends TenantEvent {

    private static final long serialVersionUID = 7368414083593034026L;

    private Map<String, DataSource> dataSources;

    public TenantDataSourceInitedEvent(Tenant tenant, Map<String, DataSource> dataSources) {
        super(tenant);
        Assert.notNull(dataSources, "'dataSources' must not be null");
        this.dataSources = dataSources;
    }

    public Map<String, DataSource> getDataSources() {
        return this.dataSources;
    }

    /**
     * Returns null when the map holds no entry under the main usage key.
     */
    public DataSource getMainDataSource() {
        return this.dataSources.get(TenantJdbcDataSource.USAGE_MAIN);
    }
}
