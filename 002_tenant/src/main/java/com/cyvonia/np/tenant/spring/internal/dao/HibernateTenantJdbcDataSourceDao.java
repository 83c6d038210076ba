/*
 * Loads a tenant's JDBC data source definitions through Hibernate named queries on
 * NpTenantJdbcDataSource. Both methods run inside template.execute, so the query and any follow-up
 * access to the results happen while the Hibernate session is open. When loadProperties is true,
 * each result's toString is called inside that session so that lazily loaded auxiliary properties
 * are populated before the entity leaves the callback. The named queries QueryByTenant and
 * QueryByTenantAndUsage must be declared with the parameter names bound here.
 */
package com.cyvonia.np.tenant.spring.internal.dao;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.spring.TenantJdbcDataSourceDao;
import com.cyvonia.np.tenant.support.NpTenantJdbcDataSource;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateOperations;

/**
 * {@code Hibernate}实现{@link com.cyvonia.np.tenant.spring.TenantJdbcDataSourceDao}.
 */
public class HibernateTenantJdbcDataSourceDao implements TenantJdbcDataSourceDao {
    
    /** 数据表对应实体类 */
    private static final Class<? extends TenantJdbcDataSource> ENTITY_CLASS = NpTenantJdbcDataSource.class;
    /**
     * Both query names start with the entity's fully qualified class name, so moving or renaming
     * NpTenantJdbcDataSource changes the names looked up.
     */
    private static final String NAME_PREFIX = ENTITY_CLASS.getName() + ".";
    /** 查询语句名称 */
    private static final String QUERY_BY_TENANT = NAME_PREFIX + "QueryByTenant";
    /**
     * This query must declare both a "tenant" and a "usage" parameter.
     */
    private static final String QUERY_BY_TENANT_AND_USAGE = NAME_PREFIX + "QueryByTenantAndUsage";
    
    @Autowired
    @Qualifier("np.system.hibernate.HibernateTemplate")
    protected HibernateOperations template;

    @Override
    public List<? extends TenantJdbcDataSource> listJdbcDataSources(final Tenant tenant, final boolean loadProperties) {
        return template.execute(new HibernateCallback<List<? extends TenantJdbcDataSource>>() {
            @Override
            public List<? extends TenantJdbcDataSource> doInHibernate(Session session) throws HibernateException {
                Query<? extends TenantJdbcDataSource> query = session.createNamedQuery(QUERY_BY_TENANT, ENTITY_CLASS);
                // The Tenant object itself is bound rather than its id, so the named query
                // compares against the tenant association.
                query.setParameter("tenant", tenant);
                List<? extends TenantJdbcDataSource> list = query.getResultList();
                if (loadProperties) {
                    // The loop must stay inside the callback, where the session is still open;
                    // touching the properties after execute returns could find them unloaded.
                    for (TenantJdbcDataSource tjds : list) {
                        tjds.toString(); // 延迟加载辅助属性
                    }
                }
                // Without loadProperties the returned entities may still hold their auxiliary
                // properties unloaded.
                return list;
            }
        });
    }
    
    @Override
    public TenantJdbcDataSource getJdbcDataSource(final Tenant tenant, final String usage, final boolean loadProperties) {
        return template.execute(new HibernateCallback<TenantJdbcDataSource>() {
            @Override
            public TenantJdbcDataSource doInHibernate(Session session) throws HibernateException {
                Query<? extends TenantJdbcDataSource> query = session.createNamedQuery(QUERY_BY_TENANT_AND_USAGE, ENTITY_CLASS);
                query.setParameter("tenant", tenant);
                query.setParameter("usage", usage);
                // uniqueResult returns null when no row matches the tenant and usage pair, and
                // throws when more than one row matches.
                TenantJdbcDataSource result = query.uniqueResult();
                // The null check skips the property touch when no row matched; null is then
                // returned to the caller.
                if (result != null && loadProperties) {
                    result.toString(); // 延迟加载辅助属性
                }
                return result;
            }
        });
    }

}
