package com.cyvonia.np.tenant.spring;

/**
 * 租户常量
 * 
 */
public interface TenantConstants {

    /** 配置前缀 */
    String PROP_PREFIX = "np.multitenancy";

    /** 是否启用租户 */
    String PROP_TENANT_ENABLED = PROP_PREFIX + ".enabled";

    /** 数据库连接池名称 */
    String PROP_CONNECTION_POOL = PROP_PREFIX + ".connectionPool.pool";

    /** 会话级缓存租户 */
    String VAL_TENANT_SCOPE_SESSION = "session";

    /** 请求级缓存租户 */
    String VAL_TENANT_SCOPE_REQUEST = "request";

    /** 租户ID键 */
    String KEY_TENANT_ID = "tenant-id";

    /////////////////////////////////////////////////////////
    // 相关数据表配置
    /////////////////////////////////////////////////////////

    /** 租户表 */
    String TABLE_TENANT = "np_tenant";

    /** 租户数据源表 */
    String TABLE_TENANT_DATASOURCE = "np_tenant_ds";

    /** 租户数据源连接属性表 */
    String TABLE_TENANT_DATASOURCE_CONNECTION_PROPERTIES = "np_tenant_ds_conn_props";

    /** 租户数据源连接池属性表 */
    String TABLE_TENANT_CONNECTION_POOL_PROPERTIES = "np_tenant_ds_pool_props";

    /** 主键 */
    String COL_PRIMARY_KEY = "id";

    /** 租户ID */
    String COL_TENANT_ID = "tenant_id";

    /** 数据源用途 */
    String COL_USAGE = "usage";

    /** 数据源ID */
    String COL_DATASOURCE_ID = "ds_id";

    /** 属性Key */
    String COl_PROP_KEY = "prop_key";

    /** 属性值 */
    String COL_PROP_VALUE = "prop_value";

    /////////////////////////////////////////////////////////
    // Spring Bean name
    /////////////////////////////////////////////////////////

    /** 系统事务管理器 */
    String BEAN_SYSTEM_TX_MANAGER = "np.system.TxManager";

    /** 默认租户事务管理器 */
    String BEAN_PRIMARY_TX_MANAGER = "np.primary.TxManager";

    /** 系统数据源 Hibernate SessionFactory */
    String BEAN_SYSTEM_HIBERNATE_SESSION_FACTORY = "np.system.hibernate.SessionFactory";

    /** 系统数据源 Hibernate Template */
    String BEAN_SYSTEM_HIBERNATE_TEMPLATE = "np.system.hibernate.HibernateTemplate";

    /** 系统数据源 Hibernate 事务管理器 */
    String BEAN_SYSTEM_HIBERNATE_TX_MANAGER = "np.system.hibernate.TxManager";

    /** 默认租户 Hibernate SessionFactory */
    String BEAN_PRIMARY_HIBERNATE_SESSION_FACTORY = "np.primary.hibernate.SessionFactory";

    /** 默认租户 Hibernate Template */
    String BEAN_PRIMARY_HIBERNATE_TEMPLATE = "np.primary.hibernate.HibernateTemplate";

    /** 默认租户 Hibernate 事务管理器 */
    String BEAN_PRIMARY_HIBERNATE_TX_MANAGER = "np.primary.hibernate.TxManager";

    /** 系统数据源 JdbcTemplate */
    String BEAN_SYSTEM_JDBC_TEMPLATE = "np.system.jdbc.JdbcTemplate";

    /** 系统数据源 NamedParameterJdbcTemplate */
    String BEAN_SYSTEM_JDBC_NAMED_PARAMETER_TEMPLATE = "np.system.jdbc.NamedParameterJdbcTemplate";

    /** 系统数据源 JDBC 事务管理器 */
    String BEAN_SYSTEM_JDBC_TX_MANAGER = "np.system.jdbc.TxManager";

    /** 默认租户 JdbcTemplate */
    String BEAN_PRIMARY_JDBC_TEMPLATE = "np.primary.jdbc.JdbcTemplate";

    /** 默认租户 NamedParameterJdbcTemplate */
    String BEAN_PRIMARY_JDBC_NAMED_PARAMETER_TEMPLATE = "np.primary.jdbc.NamedParameterJdbcTemplate";

    /** 默认租户 JDBC 事务管理器 */
    String BEAN_PRIMARY_JDBC_TX_MANAGER = "np.primary.jdbc.TxManager";

    /** 系统数据源 NpSqlTemplate */
    String BEAN_SYSTEM_NPSQL_TEMPLATE = "np.system.sql.NpSqlTemplate";

    /** 默认租户 NpSqlTemplate */
    String BEAN_PRIMARY_NPSQL_TEMPLATE = "np.primary.sql.NpSqlTemplate";
}
