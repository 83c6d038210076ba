/*
 * Per-tenant key/value cache that also holds the tenant and its data-source map, which package
 * code assigns directly. A null data-source map means the data sources are not yet initialized.
 * The value map is created lazily with double-checked locking on a volatile field, so reads before
 * any put return null without allocating a map.
 */
package com.cyvonia.np.tenant.spring.internal;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.TenantCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.util.Assert;

class TenantCacheImpl implements TenantCache {

    Tenant tenant;

    Map<String, DataSource> datasources;

    TenantCacheImpl(Tenant tenant) {
        this.tenant = tenant;
    }

    boolean isDataSourceInited() {
        return this.datasources != null;
    }

    Tenant getTenant() {
        return this.tenant;
    }

    Map<String, DataSource> getDatasources() {
        return this.datasources;
    }

    private volatile Map<String, Object> map;

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(String key) {
        Assert.notNull(key, "'key' must not be null");
        return this.map != null ? (T) this.map.get(key) : null;

    }

    private Map<String, Object> obtainMap() {
        if (this.map == null) {
            synchronized (this) {
                if (this.map == null) {
                    this.map = new ConcurrentHashMap<>();
                }
            }
        }
        return this.map;
    }

    @Override
    public void put(String key, Object value) {
        // With a null key, the value is stored under its class name; for example, a String value
        // goes under "java.lang.String". A null value evicts the key instead, because
        // ConcurrentHashMap rejects null values.
        if (key == null && value == null) {
            throw new IllegalArgumentException("Both 'key' and 'value' are null");
        }
        if (key == null) {
            key = value.getClass().getName();
        }
        if (value == null) {
            this.evict(key);
        } else {
            this.obtainMap().put(key, value);
        }
    }

    @Override
    public void evict(String key) {
        Assert.notNull(key, "'key' must not be null");
        if (this.map == null) {
            return;
        }
        this.map.remove(key);
    }
}
