/*
 * Lazily builds one SessionFactory per tenant, plus one for the default tenant, and stores each in
 * that tenant's TenantCache under KEY_NP_SQL_SESSION_FACTORY. Both getters check the cache, lock
 * on the cache object, check again and only then build. Concurrent first callers for the same
 * tenant therefore wait for a single build and reuse its result. Subclasses shape the factories by
 * overriding the two config hooks, which receive a fresh SessionFactoryBuilder before build() is
 * called. The default hooks add nothing.
 */
package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.SessionFactory;
import com.cyvonia.np.sql.SessionFactoryBuilder;
import com.cyvonia.np.tenant.spring.TenantCache;
import com.cyvonia.np.tenant.spring.TenantService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * The base {@link MultiTenancySessionFactoryProvider} implement class
 *
 */
public abstract class AbstractMultiTenancySessionFactoryProvider extends ApplicationObjectSupport implements MultiTenancySessionFactoryProvider {

    /**
     * This key is the cache entry holding each tenant's SessionFactory. Both the default-tenant
     * and per-tenant paths use it, each in its own cache.
     */
    public static final String KEY_NP_SQL_SESSION_FACTORY = "np.sql.sessionFactory";
    public static final String KEY_NP_SQL_TABLE_DEFINE_PROVIDER = "np.sql.tableDefineProvider";

    @Autowired
    protected TenantService tenantService;

    @Override
    public SessionFactory getDefaultSessionFactory() {
        TenantCache cache = this.tenantService.getDefaultTenantCache();
        SessionFactory sessionFactory = (SessionFactory) cache.get(KEY_NP_SQL_SESSION_FACTORY);
        if (sessionFactory == null) {
            // Locking on the tenant's own cache lets different tenants build in parallel. The
            // re-read inside the block avoids building a second factory when another thread has
            // just stored one.
            synchronized (cache) {
                sessionFactory = (SessionFactory) cache.get(KEY_NP_SQL_SESSION_FACTORY);
                if (sessionFactory == null) {
                    sessionFactory = createDefaultSessionFactory();
                    // The factory is stored before the lock is released, so threads waiting on the
                    // lock find it on their re-read.
                    cache.put(KEY_NP_SQL_SESSION_FACTORY, sessionFactory);
                }
            }
        }
        return sessionFactory;
    }

    @Override
    public SessionFactory getSessionFactory(String tenantId) {
        // The cache comes from the service for this tenantId, so the stored factory lives as long
        // as that tenant's cache does.
        TenantCache cache = this.tenantService.getTenantCache(tenantId);
        SessionFactory sessionFactory = (SessionFactory) cache.get(KEY_NP_SQL_SESSION_FACTORY);
        if (sessionFactory == null) {
            synchronized (cache) {
                sessionFactory = (SessionFactory) cache.get(KEY_NP_SQL_SESSION_FACTORY);
                if (sessionFactory == null) {
                    sessionFactory = createSessionFactory(tenantId);
                    cache.put(KEY_NP_SQL_SESSION_FACTORY, sessionFactory);
                }
            }
        }
        return sessionFactory;
    }

    /**
     * Create default {@link SessionFactory} for default tenant
     *
     * @return Created {@link SessionFactory}
     */
    protected SessionFactory createDefaultSessionFactory() {
        // A new builder is made per call. The hook configures it and the built factory is returned
        // uncached; the getter above does the caching.
        SessionFactoryBuilder builder = new SessionFactoryBuilder();
        configDefaultSessionFactoryBuilder(builder);
        return builder.build();
    }

    /**
     * Config default {@link SessionFactoryBuilder}
     *
     * @param builder {@link SessionFactoryBuilder}
     */
    protected void configDefaultSessionFactoryBuilder(SessionFactoryBuilder builder) {
    }

    /**
     * Create {@link SessionFactory} for tenant
     *
     * @param tenantId Tenant ID for create
     * @return Created {@link SessionFactory}
     */
    protected SessionFactory createSessionFactory(String tenantId) {
        // Same pattern as the default path, but the hook also receives the tenantId so subclasses
        // can add tenant-specific configuration.
        SessionFactoryBuilder builder = new SessionFactoryBuilder();
        configSessionFactoryBuilder(builder, tenantId);
        return builder.build();
    }

    /**
     * Config {@link SessionFactoryBuilder} for tenant {@link SessionFactory}
     *
     * @param builder  {@link SessionFactoryBuilder}
     * @param tenantId Tenant ID for config
     */
    protected void configSessionFactoryBuilder(SessionFactoryBuilder builder, String tenantId) {
    }
}
