/*
 * Describes one JDBC connection target of a tenant, tagged by usage, with credentials, catalog,
 * schema, pool sizing and raw property maps. Default methods derive the main-database flag, a
 * validity check and Properties copies of the two maps.
 */
package com.cyvonia.np.tenant;

import java.util.Map;
import java.util.Properties;

/**
 * 租户数据库接口
 */
public interface TenantJdbcDataSource {

    /**
     * 主数据库用途
     */
    String USAGE_MAIN = "main";

    /**
     * 用途
     */
    String getUsage();

    /**
     * 是否主数据库
     */
    default boolean isMainDataSource() {
        // Exact, case-sensitive match, so a null or "Main" usage is not main.
        return USAGE_MAIN.equals(getUsage());
    }

    /**
     * 数据源地址
     */
    String getUrl();

    /**
     * 数据源登录名
     */
    String getUsername();

    /**
     * 数据源登录密码
     */
    String getPassword();

    /**
     * Catalog名称
     */
    String getCatalog();

    /**
     * Schema 名称
     */
    String getSchema();

    /**
     * 是否有效
     */
    default boolean isValid() {
        String url = getUrl();
        // Only the URL is checked: null or an empty string makes the entry invalid, while missing
        // credentials do not.
        return url != null && url.length() > 0;
    }

    /**
     * 连接属性
     */
    Map<String, String> getConnectionProperties();

    /**
     * 连接属性
     */
    default Properties getConnProps() {
        Map<String, String> map = getConnectionProperties();
        // Stays null when the map is null, so callers must handle null; otherwise a new Properties
        // is filled on each call, and a null key or value in the map makes putAll throw.
        Properties properties = null;
        if (map != null) {
            properties = new Properties();
            properties.putAll(map);
        }
        return properties;
    }

    /**
     * 是否使用连接池
     */
    boolean isUseConnectionPool();

    /**
     * 获取连接池最大大小
     */
    int getMaxPoolSize();

    /**
     * 获取连接池最小大小
     */
    int getMinPoolSize();

    /**
     * 获取连接闲置超时时间
     */
    long getIdleTimeout();

    /**
     * 获取连接超时时间
     */
    long getConnectionTimeout();

    /**
     * 连接池属性
     */
    Map<String, String> getPoolProperties();

    /**
     * 连接池属性
     */
    default Properties getPoolProps() {
        // Same null-or-copy rule as getConnProps, applied to the pool map.
        Map<String, String> map = getPoolProperties();
        Properties properties = null;
        if (map != null) {
            properties = new Properties();
            properties.putAll(map);
        }
        return properties;
    }
}
