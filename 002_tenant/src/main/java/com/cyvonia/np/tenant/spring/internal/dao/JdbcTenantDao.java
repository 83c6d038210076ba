/*
 * Reads tenants with plain SQL through the injected JdbcOperations, building every statement from
 * an overridable table name and primary-key column. Each query selects all columns and returns
 * each row as a column-name-to-value map. createTenant turns each map into an NpTenant by passing
 * every entry to setProperty, so column names must match the tenant's property names. The list
 * methods go through getTenants, while getTenant takes only the first row or returns null.
 * Subclasses can point the DAO at another table or key column by overriding the two name methods.
 */
package com.cyvonia.np.tenant.spring.internal.dao;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.TenantDao;
import com.cyvonia.np.tenant.support.NpTenant;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcOperations;

/**
 * {@code JDBC}实现{@link com.cyvonia.np.tenant.spring.TenantDao}.
 * <p>
 * 数据表名对应关系{@link #getNpTenantTableDefineName()}，主键字段与表名对应概念{@link #getNpTenantPrimaryKey()}。
 * 数据表字段与属性同名。
 * </p>
 */
public class JdbcTenantDao implements TenantDao {

    /**
     * The field is private, so subclasses and callers reach it through getTemplate.
     */
    @Autowired
    @Qualifier("np.system.jdbc.JdbcTemplate")
    private JdbcOperations template;
    
    /**
     * 获取租户数据表名。
     * <p>
     * 实现默认为"np_tenant"，覆盖可实现不同表名。
     * </p>
     * @return 数据表名。
     */
    protected String getNpTenantTableDefineName() {
        // The returned name is concatenated into the SQL text rather than bound, so an override
        // must return a valid table identifier.
        return "np_tenant";
    }
    
    /**
     * 获取租户数据表主键与{@link Tenant#getId()}对应字段。
     * <p>
     * 实现默认为"id"，覆盖可实现不同数据表字段。
     * </p>
     * @return 数据表主键。
     */
    protected String getNpTenantPrimaryKey() {
        // Like the table name, this column name is placed directly into the WHERE clause of
        // getTenant.
        return "id";
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * 通过{@code JDBC}查询方式获取租户列表。
     * </p>
     */
    @Override
    public List<? extends Tenant> listTenants() {
        // With the defaults this is "select * from np_tenant".
        String sql = "select * from " + getNpTenantTableDefineName();
        List<Map<String, Object>> results = getTemplate().queryForList(sql);
        return getTenants(results);
    }
    
    /**
     * 通过结果集获取租户列表。
     * <p>
     * 实现循环调用{@link #createTenant(Map)}。
     * </p>
     * 
     * @param results 结果集
     * @return 租户列表
     */
    protected List<? extends Tenant> getTenants(List<Map<String, Object>> results) {
        // Tenants keep the row order of the result set; no ORDER BY is issued, so that order is
        // whatever the database returns.
        return results.stream().map(this::createTenant).collect(Collectors.toList());
    }
    
    /**
     * 从查询记录集获取租户。
     * <p>
     * 实现通过{@code key}与租户属性相对应，{@code key}与属性名同名。
     * </p>
     * @param map 记录集
     * @return 租户
     */
    protected Tenant createTenant(Map<String, Object> map)  {
        NpTenant tenant = new NpTenant();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Every column in the row becomes a property under its column label, including columns
            // the tenant may not use.
            tenant.setProperty(entry.getKey(), entry.getValue());
        }
        return tenant;
    }

    @Override
    public List<? extends Tenant> listTenantsByState(final String state) {
        // Only the table name is concatenated; the state value is bound to the placeholder.
        String sql = "select * from " + getNpTenantTableDefineName() + " where state = ?";
        List<Map<String, Object>> results = getTemplate().queryForList(sql, state);
        return getTenants(results);
    }
    
    @Override
    public List<? extends Tenant> listTenantsByStates(final List<String> states) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(getNpTenantTableDefineName()).append(" where state in (");
        // One placeholder is emitted per state; for three states the clause reads "state in (?, ?,
        // ?)". An empty list leaves the parentheses empty.
        for (int i = 0; i < states.size(); i++) {
            if (i > 0)
                sql.append(", ");
            sql.append("?");
        }
        sql.append(")");
        // toArray supplies the values in list order, which matches the placeholder order.
        List<Map<String, Object>> results = getTemplate().queryForList(sql.toString(), states.toArray());
        return getTenants(results);
    }
    
    @Override
    public List<? extends Tenant> listTenantsByStates(String... states) {
        StringBuilder sql = new StringBuilder();
        // values is filled in the same loop as the placeholders, so the i-th value binds to the
        // i-th "?".
        Object[] values = new Object[states.length];
        sql.append("select * from ").append(getNpTenantTableDefineName()).append(" where state in (");
        for (int i = 0; i < states.length; i++) {
            if (i > 0)
                sql.append(", ");
            sql.append("?");
            values[i] = states[i];
        }
        sql.append(")");
        List<Map<String, Object>> results = getTemplate().queryForList(sql.toString(), values);
        return getTenants(results);
    }
    
    @Override
    public Tenant getTenant(String id) {
        // queryForList is used instead of queryForMap, so a missing id yields null rather than an
        // exception.
        String sql = "select * from " + getNpTenantTableDefineName() + " where " + getNpTenantPrimaryKey() + " = ?";
        List<Map<String, Object>> results = getTemplate().queryForList(sql, id);
        // If several rows share the id, only the first is used and the rest are ignored.
        return results.isEmpty() ? null : createTenant(results.get(0));
    }

    /**
     * 获取{@link JdbcOperations}.
     * 
     * @return {@code JdbcOperations}
     */
    public JdbcOperations getTemplate() {
        // Every query in this class obtains the template through this getter.
        return template;
    }
    
}
