/*
 * Binds settings under np.multitenancy into a tree: enablement, lazy initialisation, the tenant
 * resolver, the default data source and the connection pool. The three nested groups are final and
 * exposed only through getters, so Spring Boot's binder fills the existing objects in place.
 * Unknown keys under the prefix are ignored.
 */
package com.cyvonia.np.tenant.spring.config;

import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.spring.TenantConstants;

import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.Assert;

/**
 * 租户配置映射
 * 
 */
@ConfigurationProperties(prefix = TenantConstants.PROP_PREFIX, ignoreUnknownFields = true)
public class MultitenancyProperties {
    /** 是否启用租户 */
    private boolean enabled = false;

    /** 是否懒加载 */
    private boolean lazyInit = true;

    /** 租户解析配置 */
    private final TenantResolver tenantResolver = new TenantResolver();

    /** 租户数据源配置 */
    private final DataSource dataSource = new DataSource();

    /** 租户数据库连接池 */
    private final ConnectionPool connectionPool = new ConnectionPool();

    /**
     * Holds how the resolved tenant is cached. The scope starts as the session value;
     * TenantConstants also defines a request value.
     */
    public static class TenantResolver {
        /** 缓存租户范围 */
        private String scope = TenantConstants.VAL_TENANT_SCOPE_SESSION;

        public String getScope() {
            return scope;
        }

        /**
         * Rejects a null or empty value with IllegalArgumentException, so binding an empty scope
         * fails instead of clearing the session default.
         */
        public void setScope(String scope) {
            Assert.hasLength(scope, "'scope' must not be empty");
            this.scope = scope;
        }
    }

    /**
     * Default tenant data source settings. Inside this class the name shadows
     * javax.sql.DataSource, and usage starts as TenantJdbcDataSource.USAGE_MAIN.
     */
    public static class DataSource {
        /** 默认租户数据源数据库驱动 */
        private String driverClassName;

        /** 默认租户数据源用途配置 */
        private String usage = TenantJdbcDataSource.USAGE_MAIN;

        /** 默认租户数据源连接池配置 */
        private final Properties properties = new Properties();

        public String getDriverClassName() {
            return driverClassName;
        }

        public void setDriverClassName(String driverClassName) {
            this.driverClassName = driverClassName;
        }

        public String getUsage() {
            return usage;
        }

        public void setUsage(String usage) {
            this.usage = usage;
        }

        /**
         * There is no setter; keys such as np.multitenancy.data-source.properties.x are bound into
         * this returned Properties object.
         */
        public Properties getProperties() {
            return properties;
        }

    }

    public static class ConnectionPool {
        /** 使用的数据库连接池 */
        private String pool;

        /** 数据库连接池配置 */
        private final Properties properties = new Properties();

        public String getPool() {
            return pool;
        }

        /**
         * The pool value is the property that TenantConstants.PROP_CONNECTION_POOL names. It
         * starts as null, and nothing here checks its value.
         */
        public void setPool(String pool) {
            this.pool = pool;
        }

        public Properties getProperties() {
            return properties;
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLazyInit() {
        return lazyInit;
    }

    public void setLazyInit(boolean lazyInit) {
        this.lazyInit = lazyInit;
    }

    public TenantResolver getTenantResolver() {
        return tenantResolver;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

}
