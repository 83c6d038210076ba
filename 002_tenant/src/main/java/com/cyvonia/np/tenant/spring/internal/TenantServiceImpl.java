/*
 * Keeps an in-memory registry of tenants keyed by tenant id, filled on first use from the tenant
 * DAO, with the default tenant held apart in its own fields and never in the map. init loads every
 * tenant in the cached states and wraps each in a TenantCacheImpl. Each tenant's data sources are
 * either built at once or on the first getDataSources/getDataSource call. Building them reads the
 * tenant's JDBC definitions, turns each into a DataSource through the DataSourceCreator, then
 * publishes a data-source event and, as the tenant, a tenant-initialized event. initTenant,
 * loadTenant, unload and removeTenant add, refresh or drop single entries after startup, and
 * protected hooks let subclasses add per-tenant work.
 */
package com.cyvonia.np.tenant.spring.internal;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.datasource.DataSourceCreator;
import com.cyvonia.np.tenant.spring.TenantCache;
import com.cyvonia.np.tenant.spring.TenantDao;
import com.cyvonia.np.tenant.spring.TenantDataSourceNotFoundException;
import com.cyvonia.np.tenant.spring.TenantException;
import com.cyvonia.np.tenant.spring.TenantJdbcDataSourceDao;
import com.cyvonia.np.tenant.spring.TenantNotFoundException;
import com.cyvonia.np.tenant.spring.TenantService;
import com.cyvonia.np.tenant.spring.config.MultitenancyProperties;
import com.cyvonia.np.tenant.spring.event.TenantDataSourceInitedEvent;
import com.cyvonia.np.tenant.spring.event.TenantInitedEvent;
import com.cyvonia.np.tenant.spring.event.TenantUnloadingEvent;
import com.cyvonia.np.tenant.support.NpTenant;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * {@link TenantService}基本实现
 *
 */
public class TenantServiceImpl extends ApplicationObjectSupport implements TenantService, InitializingBean {

    /**
     * Uses getClass() so subclasses log under their own class name.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private MultitenancyProperties multitenancyProperties;
    /**
     * Lazy injection resolves the DAO bean on first use rather than when this bean is wired.
     */
    @Autowired
    @Lazy
    private TenantDao tenantDao;
    @Autowired
    @Lazy
    private TenantJdbcDataSourceDao tenantJdbcDataSourceDao;
    @Autowired
    private DataSourceCreator dataSourceCreator;

    /** 默认租户 */
    private Tenant defaultTenant;

    /** 默认租户缓存 */
    private TenantCacheImpl defaultTenantCache;

    /** 节点租户缓存 */
    private Map<String, TenantCacheImpl> caches;

    /** Set when init has loaded every tenant into caches. */
    private volatile boolean loaded;

    /** 只是为了防止其他方法直接调用initTenantCache导致事务不生效 */
    @Autowired
    @Lazy
    private TenantServiceImpl _self;

    /**
     * 创建默认租户
     *
     * @return the tenant
     */
    protected Tenant createDefaultTenant() {
        // Subclasses may override this to supply a different default tenant; afterPropertiesSet
        // calls it once.
        return NpTenant.DEFAULT;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Until this runs, getDefaultTenant and getDefaultTenantCache return null; the cache wraps
        // the tenant just created.
        defaultTenant = createDefaultTenant();
        defaultTenantCache = new TenantCacheImpl(defaultTenant);
    }

    /**
     * 确保多租户信息已被初始化
     */
    protected void ensureInited() {
        // The unlocked check keeps calls lock-free once init has finished; until then they wait for
        // init's lock, and the second check inside it stops two threads from both running init.
        if (!loaded) {
            synchronized (this) {
                if (!isInited()) {
                    this.init();
                }
            }
        }
    }

    /**
     * True as soon as init has created the map, even before its tenants are in it; the loaded flag
     * is what marks a finished load.
     */
    public boolean isInited() {
        return caches != null;
    }

    @Override
    public synchronized void init() {
        // init is synchronized and exits here once the map exists, so a second call does nothing.
        if (caches != null) {
            return;
        }

        // A concurrent map is needed because later methods put and remove entries without holding
        // this object's lock.
        caches = new ConcurrentHashMap<>();
        // By default this asks only for tenants in the active state.
        List<? extends Tenant> tenants = getTenantDao().listTenantsByStates(getCachedStates());
        if (this.logger.isInfoEnabled()) {
            if (tenants.isEmpty()) {
                this.logger.info("Load 0 tenant");
            } else {
                // Builds a list such as "[t1], [t2]" for two tenants, logged as "Load 2 tenants:
                // [t1], [t2]".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < tenants.size(); i++) {
                    if (i > 0) {
                        builder.append(", ");
                    }
                    builder.append('[').append(tenants.get(i).getId()).append(']');
                }
                this.logger.info("Load {} tenants: {}", tenants.size(), builder);
            }
        }

        // With lazy init on, only the cache entry is created and data sources wait for first
        // request; otherwise they are built now and events are sent.
        tenants.forEach(t -> this.initTenant(t, multitenancyProperties.isLazyInit(), true));
        // Set only after every tenant has been processed; an exception in initTenant leaves it
        // false.
        loaded = true;
    }

    /**
     * 获取要缓存的租户状态列表
     * 
     * @return the state list to cache
     */
    protected String[] getCachedStates() {
        // Override to keep tenants of further states in the registry.
        return new String[] { Tenant.STATE_ACTIVE };
    }

    /**
     * 初始化租户
     *
     * @param tenant the tenant
     * @param lazyInit the lazy to init tenant
     * @param sendEvents whether keep sending events
     */
    protected void initTenant(Tenant tenant, boolean lazyInit, boolean sendEvents) {
        String tenantId = tenant.getId();
        TenantCacheImpl cache = new TenantCacheImpl(tenant);
        // Replaces any earlier entry for the same id.
        this.caches.put(tenantId, cache);

        // for non-lazy loading
        if (!lazyInit) {
            initTenantDataSourceInfo(cache, sendEvents);
        }
    }

    /**
     * 初始化租户数据源信息
     *
     * @param cache the cache of tenant info
     * @param sendEvents whether keep sending events
     */
    protected void initTenantDataSourceInfo(TenantCacheImpl cache, boolean sendEvents) {
        Tenant tenant = cache.tenant;
        String tenantId = tenant.getId();
        this.logger.info("Create data sources for tenant[{}]", tenantId);
        // One DataSource per definition, keyed by its usage; a second definition with the same
        // usage overwrites the first.
        for (TenantJdbcDataSource tds : this.getTenantJdbcDataSourceDao().listJdbcDataSources(tenant)) {
            String usage = tds.getUsage();
            DataSource ds = this.createDataSource(tenantId, tds);
            // The map is created only when at least one definition exists, so a tenant with none
            // keeps a null map, which getDataSources reports as empty.
            if (cache.datasources == null) {
                cache.datasources = new HashMap<>();
            }
            cache.datasources.put(usage, ds);
        }

        // Events go out only after every data source for the tenant has been built.
        doInitTenant(cache, sendEvents);
    }

    /**
     * 初始化租户并保存相关信息
     *
     * @param cache the cache of tenant info
     * @param sendEvents whether keep sending events
     */
    protected void doInitTenant(TenantCacheImpl cache, boolean sendEvents) {
        Tenant tenant = cache.tenant;
        String tenantId = tenant.getId();
        // Listeners get a copy, so later changes to the cached map do not show through the event.
        Map<String, DataSource> map = cache.datasources != null ? new HashMap<>(cache.datasources) : new HashMap<>();

        // 触发租户数据源初始化事件
        if (sendEvents) {
            this.logger.debug("Send TenantDataSourceInitedEvent for tenant[{}]", tenantId);
            getApplicationContext().publishEvent(new TenantDataSourceInitedEvent(tenant, map));
        }

        // 初始化租户
        doInitializingTenant(tenant, cache, sendEvents);

        // 触发租户初始化事件
        if (sendEvents) {
            this.logger.debug("Send TenantInitedEvent for tenant[{}]", tenantId);
            TenantHelper.runAsTenant(tenantId, () -> {
                // 以租户身份发布租户事件
                getApplicationContext().publishEvent(new TenantInitedEvent(tenant));
            });
        }
    }

    /**
     * 执行具体的租户初始化逻辑
     *
     * @param tenant the tenant
     * @param cache the cache of tenant info
     * @param sendEvents whether keep sending events
     */
    protected void doInitializingTenant(Tenant tenant, TenantCacheImpl cache, boolean sendEvents) {
    }

    /**
     * 创建数据源
     *
     * @param tenantId the tenant id
     * @param tds the jdbc data source definition
     * @return the created data source
     */
    protected DataSource createDataSource(String tenantId, TenantJdbcDataSource tds) {
        // The tenant id is not passed on here; a subclass can use it to vary creation per tenant.
        return this.dataSourceCreator.create(tds);
    }

    protected Map<String, TenantCacheImpl> obtainCaches() {
        // Every read through this method triggers the full load on first use.
        this.ensureInited();
        return this.caches;
    }

    @Override
    public Tenant initTenant(String tenantId) throws TenantNotFoundException {
        // Calls through the injected proxy so the transaction on initTenantCache applies; events
        // are then sent by doInitTenant after that call returns.
        Tenant tenant = this._self.initTenantCache(tenantId);
        // initTenantCache has just put this entry, or init has loaded it.
        TenantCacheImpl cache = obtainCaches().get(tenantId);
        this.doInitTenant(cache, true);
        return tenant;
    }

    /**
     * Read-only transaction on the named transaction manager, covering both DAO reads below.
     */
    @Transactional(value = "np.system.TxManager", readOnly = true)
    public Tenant initTenantCache(String tenantId) throws TenantNotFoundException {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        // The default tenant lives outside the map and cannot be loaded from the store.
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            throw new TenantException("Cannot load default tenant");
        }

        // Before the first load, the full load picks this tenant up with the rest; getTenant
        // throws TenantNotFoundException if it was not in a cached state.
        if (!this.isInited()) {
            this.ensureInited();
            return this.getTenant(tenantId);
        }

        Tenant tenant = this.getTenantDao().getTenant(tenantId);
        if (tenant == null) {
            throw new TenantNotFoundException("Cannot find tenant[" + tenantId + "]");
        }

        // initial tenant data sources, but do not notify tenant ds inited.
        TenantCacheImpl cache = new TenantCacheImpl(tenant);
        // Replaces any earlier entry, so a reload gets a fresh cache whose data sources are built
        // here without publishing events.
        this.caches.put(tenantId, cache);
        this.logger.info("Create data sources for tenant[{}]", tenantId);
        for (TenantJdbcDataSource tds : this.getTenantJdbcDataSourceDao().listJdbcDataSources(tenant)) {
            String usage = tds.getUsage();
            DataSource ds = this.createDataSource(tenantId, tds);
            if (cache.datasources == null) {
                cache.datasources = new HashMap<>();
            }
            cache.datasources.put(usage, ds);
        }

        return tenant;
    }

    @Override
    public Tenant loadTenant(String tenantId) throws TenantNotFoundException {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            throw new TenantException("Cannot load default tenant");
        }

        // Same first-load shortcut as initTenantCache: the full load covers this tenant.
        if (!this.isInited()) {
            this.ensureInited();
            return this.getTenant(tenantId);
        }

        Tenant tenant = this.getTenantDao().getTenant(tenantId);
        if (tenant == null) {
            throw new TenantNotFoundException("Cannot find tenant[" + tenantId + "]");
        }

        // Only tenants the store reports as initialized may be loaded into the registry.
        if (!tenant.isInitialized()) {
            throw new IllegalStateException("Tenant[" + tenantId + "] is not initialized, current state is: " + tenant.getState());
        }

        TenantCacheImpl cache = this.caches.get(tenantId);
        // 重新加载租户
        if (cache != null) {
            // On reload the cached data sources are kept and only the tenant object is swapped in.
            cache.tenant = tenant;
            this.onReloadTenant(tenant, cache);
        } else {
            // A new tenant gets its data sources built at once but no events are published.
            this.initTenant(tenant, false, false);
        }

        return tenant;
    }

    /**
     * Hook for subclasses; the default does nothing on reload.
     */
    protected void onReloadTenant(Tenant tenant, TenantCache cache) {
    }

    @Override
    public void unload(String tenantId) throws TenantNotFoundException {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            throw new TenantException("Cannot unload default tenant");
        }

        // Nothing has been loaded, so there is nothing to unload, and this does not trigger a
        // load.
        if (!this.isInited()) {
            return;
        }

        // The tenant must still exist in the store even to be unloaded.
        Tenant tenant = this.getTenantDao().getTenant(tenantId);
        if (tenant == null) {
            throw new TenantNotFoundException("Cannot find tenant[" + tenantId + "]");
        }

        TenantCacheImpl cache = this.caches.get(tenantId);
        if (cache != null) {
            cache.tenant = tenant;
            // The unloading event is published before removal, so listeners can still reach the
            // tenant's cache through getTenantCache.
            this.onUnloadTenant(tenant, cache);
            this.caches.remove(tenantId);
        }
    }

    /**
     * 卸载租户处理逻辑
     *
     * @param tenant the tenant
     * @param cache the cache of tenant info
     */
    protected void onUnloadTenant(Tenant tenant, TenantCache cache) {
        // Runs the publish with the tenant's id as the current tenant, like the initialized event
        // in doInitTenant.
        TenantHelper.runAsTenant(tenant.getId(), () -> {
            // 以租户身份发布租户事件
            getApplicationContext().publishEvent(new TenantUnloadingEvent(tenant));
        });
    }

    @Override
    public List<? extends Tenant> listTenants() {
        // Returns a new list of the cached tenants; the default tenant is not in it.
        return obtainCaches().values().stream().map(TenantCacheImpl::getTenant).collect(Collectors.toList());
    }

    @Override
    public Tenant getDefaultTenant() {
        return defaultTenant;
    }

    @Override
    public Tenant getTenant(String tenantId) throws TenantNotFoundException {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        // Answered from the field so the default tenant never needs the map or a load.
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            return defaultTenant;
        }
        TenantCacheImpl cache = obtainCaches().get(tenantId);
        if (cache == null) {
            throw new TenantNotFoundException("Cannot find tenant[" + tenantId + "]");
        }
        return cache.tenant;
    }

    @Override
    public boolean existsTenant(String tenantId) {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        // The default id counts as existing without touching the map.
        return Tenant.DEFAULT_TENANT.equals(tenantId) || obtainCaches().containsKey(tenantId);
    }

    @Override
    public void removeTenant(String tenantId) {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            throw new TenantException("Cannot remove default tenant");
        }
        // Unlike unload, this drops the entry without a store lookup or an unloading event.
        obtainCaches().remove(tenantId);
    }

    @Override
    public List<? extends TenantJdbcDataSource> getTenantDataSources(String tenantId) {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            // The default tenant has no data source definitions here.
            return Collections.emptyList();
        }
        Tenant tenant = this.getTenant(tenantId);
        // Definitions are read fresh from the DAO, but getTenant first requires the tenant to be
        // in the registry and throws otherwise.
        return this.getTenantJdbcDataSourceDao().listJdbcDataSources(tenant);
    }

    @Override
    public TenantJdbcDataSource getTenantDataSource(String tenantId, String category) {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        Assert.notNull(category, "'category' must not be null");
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            // The default tenant yields null rather than an exception.
            return null;
        }
        Tenant tenant = this.getTenant(tenantId);
        return this.getTenantJdbcDataSourceDao().getJdbcDataSource(tenant, category);
    }

    @Override
    public Map<String, DataSource> getDataSources(String tenantId) throws TenantNotFoundException {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            return Collections.emptyMap();
        }
        TenantCacheImpl cache = obtainCaches().get(tenantId);
        if (cache == null) {
            throw new TenantNotFoundException("Cannot find tenant[" + tenantId + "]");
        }
        // Builds the data sources on first request and publishes the tenant events for them; the
        // lock lets one thread build them while others wait for the finished map.
        synchronized (cache) {
            if (!cache.isDataSourceInited()) {
                this.initTenantDataSourceInfo(cache, true);
            }
        }
        // Read after the lock is released, once the build has finished or was already done.
        Map<String, DataSource> map = cache.datasources;
        // Callers get a read-only view, so they cannot change the cached map.
        return map != null ? Collections.unmodifiableMap(map) : Collections.emptyMap();
    }

    @Override
    public DataSource getDataSource(String tenantId, String usage) throws TenantNotFoundException, TenantDataSourceNotFoundException {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        Assert.notNull(usage, "'usage' must not be null");
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            // The default tenant yields null, whereas an unknown tenant throws.
            return null;
        }
        TenantCacheImpl cache = obtainCaches().get(tenantId);
        if (cache == null) {
            throw new TenantNotFoundException("Cannot find tenant[" + tenantId + "]");
        }
        // Same build-on-first-request step as getDataSources, under the same per-cache lock.
        synchronized (cache) {
            if (!cache.isDataSourceInited()) {
                this.initTenantDataSourceInfo(cache, true);
            }
        }
        Map<String, DataSource> map = cache.datasources;
        DataSource ds = map != null ? map.get(usage) : null;
        // Thrown both when the tenant has no data sources at all and when none has this usage.
        if (ds == null) {
            throw new TenantDataSourceNotFoundException("DataSource not found for tenant[" + tenantId + "] of usage[" + usage + "]");
        }
        return ds;
    }

    @Override
    public TenantCache getDefaultTenantCache() {
        return defaultTenantCache;
    }

    @Override
    public TenantCache getTenantCache(String tenantId) throws TenantNotFoundException {
        Assert.notNull(tenantId, "'tenantId' must not be null");
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
            return defaultTenantCache;
        }
        TenantCache cache = obtainCaches().get(tenantId);
        if (cache == null) {
            throw new TenantNotFoundException("Cannot find tenant[" + tenantId + "]");
        }
        return cache;
    }

    public TenantDao getTenantDao() {
        return tenantDao;
    }

    public void setTenantDao(TenantDao tenantDao) {
        this.tenantDao = tenantDao;
    }

    public TenantJdbcDataSourceDao getTenantJdbcDataSourceDao() {
        return tenantJdbcDataSourceDao;
    }

    public void setTenantJdbcDataSourceDao(TenantJdbcDataSourceDao tenantJdbcDataSourceDao) {
        this.tenantJdbcDataSourceDao = tenantJdbcDataSourceDao;
    }

    public DataSourceCreator getDataSourceCreator() {
        return dataSourceCreator;
    }

    public void setDataSourceCreator(DataSourceCreator dataSourceCreator) {
        this.dataSourceCreator = dataSourceCreator;
    }

}
