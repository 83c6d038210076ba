/*
 * Builds an NpSql session for the current tenant and runs a caller's callback on it. execute picks
 * the default SessionFactory or the tenant's own one from the provider, pairs it with DbMetadata
 * for the given connection, and closes the session when the callback ends. DbMetadata is cached in
 * the current tenant's TenantCache only when currentDataSource returns a data source; otherwise it
 * is detected from the connection on every call. tenantRuntime and sessionFactoryProvider must be
 * set before use, which afterPropertiesSet enforces.
 */
package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.Session;
import com.cyvonia.np.sql.SessionFactory;
import com.cyvonia.np.sql.db.DbMetadata;
import com.cyvonia.np.sql.db.DbProductManager;
import com.cyvonia.np.sql.spring.NpSqlCallback;
import com.cyvonia.np.sql.spring.NpSqlOperations;
import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.TenantCache;
import com.cyvonia.np.tenant.spring.TenantRuntime;

import java.sql.Connection;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * MultiTenancyNpSqlTemplateBase
 *
 */
public abstract class MultiTenancyNpSqlTemplateBase implements NpSqlOperations, InitializingBean {

    /**
     * 缓存键
     */
    private static final String KEY_DB_METADATA = "np.sql.dbMetadata";

    /**
     * Logger
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 租户运行时
     */
    private TenantRuntime tenantRuntime;

    /**
     * 租户SessionFactory提供者
     */
    private MultiTenancySessionFactoryProvider sessionFactoryProvider;

    /**
     * 默认数据源 
     */
    private DataSource defaultDataSource;

    /**
     * 创建一个SQL会话并执行回调方法<br>
     * <strong>注意：</strong>若当前租户为非默认租户，则使用租户的SessionFactory，否则使用默认的SessionFactory；
     * 若当前租户有当前数据源，则DbMetadata对象缓存在租户缓存中，否则每次执行时重新识别。
     */
    protected <T> T execute(Connection conn, NpSqlCallback<T> action) {
        // Both branches below assign this, so the session is never opened without a factory
        // choice.
        SessionFactory factory;
        // 租户上下文
        Tenant tenant = getTenantRuntime().getCurrentTenant();
        // 若当前租户为默认租户
        if(tenant.isDefaultTenant()) {
            factory = getSessionFactoryProvider().getDefaultSessionFactory();
            logger.trace("Select SessionFactory for default tenant");
        } else {
            factory = getSessionFactoryProvider().getSessionFactory(tenant.getId());
            logger.trace("Select SessionFactory for tenant[{}]", tenant.getId());
        }
        // 创建会话对象
        try (Session npsqlSession = factory.openSession(conn, getDbMetadata(tenant, conn))) {
            // The callback's result is returned as is, so T is whatever the caller's callback
            // yields.
            return action.doInNpSql(npsqlSession);
        }
    }

    /**
     * 获取租户当前数据源
     * 
     * @param tenant 租户
     * @return 当前使用的数据源
     */
    protected DataSource currentDataSource(Tenant tenant) {
        // Returning null here makes getDbMetadata skip the tenant cache and detect on each call; a
        // subclass must return a data source to turn caching on.
        return null;
    }

    /**
     * 获取DbMetadata对象
     * 
     * @param tenant 租户实体
     * @param conn Connection
     * @return DbMetadata对象
     */
    protected DbMetadata getDbMetadata(Tenant tenant, Connection conn) {
        DataSource ds = currentDataSource(tenant);
        DbMetadata dbMetadata = null;
        // The cache is used only when a data source is known; the cache key is a constant, so each
        // tenant cache holds a single DbMetadata entry.
        if(ds != null) {
            TenantCache cache = getTenantRuntime().getCurrentTenantCache();
            // First read is unlocked so the common cached case costs no synchronization.
            dbMetadata = (DbMetadata) cache.get(KEY_DB_METADATA);
            if(dbMetadata == null) {
                // Locking on the tenant's cache object makes concurrent first calls for the same
                // tenant wait, and the repeated read inside the lock means only one of them runs
                // detection and stores the result.
                synchronized(cache) {
                    dbMetadata = (DbMetadata) cache.get(KEY_DB_METADATA);
                    if(dbMetadata == null) {
                        dbMetadata = this.detectDbMetadata(conn);
                        cache.put(KEY_DB_METADATA, dbMetadata);
                    }
                }
            }
        } else {
            // No data source: detection runs against this connection each time and nothing is
            // stored.
            dbMetadata = this.detectDbMetadata(conn);
        }
        return dbMetadata;
    }

    /**
     * 自动识别DbMetadata对象
     * 
     * @param conn Connection
     * @return DbMetadata对象
     */
    protected DbMetadata detectDbMetadata(Connection conn) {
        // The product is detected from the connection, and that product then reads metadata from
        // the same connection.
        DbMetadata dbmeta = DbProductManager.INSTANCE.detect(conn).getMetadata(conn);
        logger.trace("Using DataBase: {}", dbmeta);
        return dbmeta;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Checked at bean initialization so a missing dependency fails startup rather than the
        // first execute; defaultDataSource is not required here.
        if (getTenantRuntime() == null) {
            throw new IllegalArgumentException("Property 'tenantRuntime' is required");
        }
        if (getSessionFactoryProvider() == null) {
            throw new IllegalArgumentException("Property 'sessionFactoryProvider' is required");
        }
    }

    /**
     * 获取租户运行时
     * 
     * @return 租户运行时
     */
    public TenantRuntime getTenantRuntime() {
        return tenantRuntime;
    }

    /**
     * 设置租户运行时
     * 
     * @param tenantRuntime 租户运行时
     */
    public void setTenantRuntime(TenantRuntime tenantRuntime) {
        this.tenantRuntime = tenantRuntime;
    }

    /**
     * 获取租户SessionFactory提供者
     * 
     * @return 租户SessionFactory提供者
     */
    public MultiTenancySessionFactoryProvider getSessionFactoryProvider() {
        return sessionFactoryProvider;
    }

    /**
     * 设置租户SessionFactory提供者
     * 
     * @param sessionFactoryProvider 租户SessionFactory提供者
     */
    public void setSessionFactoryProvider(MultiTenancySessionFactoryProvider sessionFactoryProvider) {
        this.sessionFactoryProvider = sessionFactoryProvider;
    }

    /**
     * 获取默认数据源
     * 
     * @return 默认数据源
     */
    public DataSource getDefaultDataSource() {
        return defaultDataSource;
    }

    /**
     * 设置默认数据源
     * 
     * @param defaultDataSource 默认数据源
     */
    public void setDefaultDataSource(DataSource defaultDataSource) {
        this.defaultDataSource = defaultDataSource;
    }

}

// end of MultiTenancyNpSqlTemplateBase
