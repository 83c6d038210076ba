/*
 * Reads tenant records through Hibernate, with every call going through the injected
 * HibernateOperations template. Listing all tenants and fetching one by id call the template's
 * loadAll and get on NpTenant directly. The state filters run inside template.execute callbacks
 * that build named queries from the entity class name and bind the filter values. The named
 * queries QueryByState and QueryByStates must therefore be declared for NpTenant, with parameters
 * named "state" and "states".
 */
package com.cyvonia.np.tenant.spring.internal.dao;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.TenantDao;
import com.cyvonia.np.tenant.support.NpTenant;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateOperations;

/**
 * {@code Hibernate}实现{@link com.cyvonia.np.tenant.spring.TenantDao}.
 * <p>
 * 通过{@code loadAll}查询列表，通过{@code get}获取单个，主键为{@code id}
 * </p>
 */
public class HibernateTenantDao implements TenantDao {
    /** 数据表对应实体类 */
    private static final Class<? extends Tenant> ENTITY_CLASS = NpTenant.class;
    /**
     * Named queries are looked up as the entity class name plus "." plus a suffix, e.g.
     * "com.cyvonia.np.tenant.support.NpTenant.QueryByState". Moving or renaming NpTenant changes
     * every query name derived here.
     */
    private static final String NAME_PREFIX = ENTITY_CLASS.getName() + ".";
    /** 按租户状态查询查询语句名称 */
    private static final String QUERY_BY_STATE = NAME_PREFIX + "QueryByState";
    /** 按多个租户状态查询查询语句名称 */
    private static final String QUERY_BY_STATES = NAME_PREFIX + "QueryByStates";
    
    /**
     * The template is resolved by this qualifier name, and every method dereferences it, so a bean
     * with exactly this name must exist in the context.
     */
    @Autowired
    @Qualifier("np.system.hibernate.HibernateTemplate")
    protected HibernateOperations template;
    
    @Override
    public List<? extends Tenant> listTenants() {
        // loadAll returns every NpTenant row with no filter and no ordering.
        return template.loadAll(ENTITY_CLASS);
    }
    
    @Override
    public List<? extends Tenant> listTenantsByState(final String state) {
        return template.execute(new HibernateCallback<List<? extends Tenant>>() {
            @Override
            public List<? extends Tenant> doInHibernate(Session session) throws HibernateException {
                // The callback receives the open Session, so the query is created, bound and
                // executed within that one session.
                Query<? extends Tenant> query = session.createNamedQuery(QUERY_BY_STATE, ENTITY_CLASS);
                // The name "state" must match the named parameter in the QueryByState query, or
                // binding fails.
                query.setParameter("state", state);
                return query.getResultList();
            }
        });
    }
    
    @Override
    public List<? extends Tenant> listTenantsByStates(final List<String> states) {
        return template.execute(new HibernateCallback<List<? extends Tenant>>() {
            @Override
            public List<? extends Tenant> doInHibernate(Session session) throws HibernateException {
                Query<? extends Tenant> query = session.createNamedQuery(QUERY_BY_STATES, ENTITY_CLASS);
                // setParameterList expands the collection into the "states" parameter, so one
                // named query serves any number of states.
                query.setParameterList("states", states);
                return query.getResultList();
            }
        });
    }
    
    @Override
    public List<? extends Tenant> listTenantsByStates(final String... states) {
        return template.execute(new HibernateCallback<List<? extends Tenant>>() {
            @Override
            public List<? extends Tenant> doInHibernate(Session session) throws HibernateException {
                Query<? extends Tenant> query = session.createNamedQuery(QUERY_BY_STATES, ENTITY_CLASS);
                // This overload shares QUERY_BY_STATES with the List overload and binds the array
                // instead of a collection.
                query.setParameterList("states", states);
                return query.getResultList();
            }
        });
    }
    
    @Override
    public Tenant getTenant(String id) {
        // get looks the entity up by primary key and yields null when no row has this id.
        return template.get(ENTITY_CLASS, id);
    }
    
}
