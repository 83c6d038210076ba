/*
 * Carries one tenant data source row and its two property maps, filled column by column:
 * setProperty for the main columns, and setConnectionProperty or setPoolProperty for entries from
 * the property table. The getters supply defaults for pooling settings left unset. With nothing in
 * the row, the interface therefore sees pooling on and -1 for every size and timeout.
 */
package com.cyvonia.np.tenant.support;

import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.spring.internal.TenantUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 租户数据源，对应数据表np_tenant_ds及其属性表
 *
 */
public class NpTenantJdbcDataSource implements TenantJdbcDataSource {

    private UUID id;

    /** Hibernate 映射的所属租户 */
    private NpTenant tenant;

    /** JDBC 读取的所属租户ID */
    private String tenantId;

    private String usage;

    private String url;

    private String username;

    private String password;

    private String catalog;

    private String schema;

    private Boolean useConnectionPool;

    private Integer maxPoolSize;

    private Integer minPoolSize;

    private Long idleTimeout;

    private Long connectionTimeout;

    /**
     * Both maps stay null until their first entry arrives, so a source with no properties reports
     * null, not an empty map.
     */
    private Map<String, String> connectionProperties;

    private Map<String, String> poolProperties;

    public NpTenantJdbcDataSource() {
    }

    /**
     * Sets a field from the column of that name, without regard to case and underscores
     * ("tenant_id", "TENANT_ID" and "tenantId" are the same); other columns are ignored.
     */
    public void setProperty(String name, Object value) {
        String key = TenantUtils.normalize(name);
        // A switch on a null String throws NullPointerException, so a name that normalizes to null
        // is skipped before the switch.
        if (key == null) {
            return;
        }
        switch (key) {
        case "id":
            // Only the id column becomes a UUID; the text columns are converted with toStr and the
            // pool numbers with toInt or toLong.
            this.id = TenantUtils.toUUID(value);
            break;
        case "tenantid":
            // Only tenantId is set from columns; the tenant field is never assigned here, and
            // toString prefers tenant when it is present.
            this.tenantId = TenantUtils.toStr(value);
            break;
        case "usage":
            this.usage = TenantUtils.toStr(value);
            break;
        case "url":
            this.url = TenantUtils.toStr(value);
            break;
        case "username":
            this.username = TenantUtils.toStr(value);
            break;
        case "password":
            this.password = TenantUtils.toStr(value);
            break;
        case "catalog":
            this.catalog = TenantUtils.toStr(value);
            break;
        case "schema":
            this.schema = TenantUtils.toStr(value);
            break;
        case "useconnectionpool":
            // The boxed Boolean records whether a value was ever set; isUseConnectionPool maps
            // unset to true.
            this.useConnectionPool = TenantUtils.toBool(value);
            break;
        case "maxpoolsize":
            this.maxPoolSize = TenantUtils.toInt(value);
            break;
        case "minpoolsize":
            this.minPoolSize = TenantUtils.toInt(value);
            break;
        case "idletimeout":
            this.idleTimeout = TenantUtils.toLong(value);
            break;
        case "connectiontimeout":
            this.connectionTimeout = TenantUtils.toLong(value);
            break;
        default:
            break;
        }
    }

    public void setConnectionProperty(String key, Object value) {
        if (this.connectionProperties == null) {
            this.connectionProperties = new HashMap<>();
        }
        // A repeated key replaces its earlier value, and values are stored in string form through
        // toStr.
        this.connectionProperties.put(key, TenantUtils.toStr(value));
    }

    public void setPoolProperty(String key, Object value) {
        if (this.poolProperties == null) {
            this.poolProperties = new HashMap<>();
        }
        // Same lazy creation and replace-on-repeat rule as the connection map.
        this.poolProperties.put(key, TenantUtils.toStr(value));
    }

    public UUID getId() {
        return id;
    }

    @Override
    public String getUsage() {
        return usage;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getCatalog() {
        return catalog;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public Map<String, String> getConnectionProperties() {
        return connectionProperties;
    }

    @Override
    public boolean isUseConnectionPool() {
        // Pooling is on unless the column held false: unset gives true, TRUE gives true, FALSE
        // gives false.
        return useConnectionPool == null || useConnectionPool;
    }

    @Override
    public int getMaxPoolSize() {
        // -1 stands for unset: a row with maxPoolSize 3 gives 3, and a row without it gives -1.
        return maxPoolSize != null ? maxPoolSize : -1;
    }

    @Override
    public int getMinPoolSize() {
        return minPoolSize != null ? minPoolSize : -1;
    }

    @Override
    public long getIdleTimeout() {
        // The same -1 convention applies to both timeouts, returned as long.
        return idleTimeout != null ? idleTimeout : -1L;
    }

    @Override
    public long getConnectionTimeout() {
        return connectionTimeout != null ? connectionTimeout : -1L;
    }

    @Override
    public Map<String, String> getPoolProperties() {
        return poolProperties;
    }

    /**
     * Reads both property maps (which loads them when they are lazy) and leaves the password out.
     */
    @Override
    public String toString() {
        // The owner id comes from the mapped tenant when it is set, and falls back to the tenantId
        // column otherwise.
        return "NpTenantJdbcDataSource[id=" + id + ", tenantId=" + (tenant != null ? tenant.getId() : tenantId) + ", usage=" + usage
            + ", url=" + url + ", username=" + username + ", connectionProperties=" + connectionProperties
            + ", poolProperties=" + poolProperties + "]";
    }
}
