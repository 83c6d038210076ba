/*
 * Loads tenant JDBC data source definitions with plain SQL through the injected JdbcOperations.
 * Each row of the data source table becomes an NpTenantJdbcDataSource, with every column copied
 * through setProperty. When loadProperties is true, the DAO then runs one query per data source
 * against the connection property table and another against the pool property table, with each row
 * supplying one key/value pair. Table and column names come from overridable getters and are
 * concatenated into the SQL text, while values are bound. The data source table is matched on
 * tenant.getId() as given, but the property tables are matched on the data source id converted by
 * TenantUtils.toBytes.
 */
package com.cyvonia.np.tenant.spring.internal.dao;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.spring.TenantJdbcDataSourceDao;
import com.cyvonia.np.tenant.spring.internal.TenantUtils;
import com.cyvonia.np.tenant.support.NpTenantJdbcDataSource;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcOperations;

/**
 * {@code JDBC}实现{@link com.cyvonia.np.tenant.spring.TenantJdbcDataSourceDao}.
 * <p>
 * JDBC方式获取数据源定义。分别获取数据源定义和辅助属性。<br>
 * 数据表名与表名概念对应关系为{@link #getNpTenantDsTableDefineName()}, 数据源属性表对应关系为{@link #getNpTenantDsPropTableDefineName()}<br>
 * 连接池属性表对应关系为{@link #getNpConnPoolPropTableDefineName()}.<br>
 * 数据表字段对应{@code NpTenantJdbcDataSource}属性{@code key}列与属性{@code value}列分别为
 * {@link #getColPropKey()}, {@link #getColPropValue()}。
 * </p>
 */
public class JdbcTenantJdbcDataSourceDao implements TenantJdbcDataSourceDao {
    
    /**
     * This field is protected and also exposed through getTemplate, which is what every query here
     * calls.
     */
    @Autowired
    @Qualifier("np.system.jdbc.JdbcTemplate")
    protected JdbcOperations template;
    
    /**
     * 获取租户数据表名。
     * <p>
     * 实现默认为"np_tenant"，覆盖可实现不同表名。
     * </p>
     * @return 数据表名。
     */
    protected String getNpTenantTableDefineName() {
        return "np_tenant";
    }
    
    /**
     * 获取租户数据源数据表名。<br>
     * 实现默认为"np_tenant_ds"，覆盖可实现不同表名。
     * @return 数据表名。
     */
    protected String getNpTenantDsTableDefineName() {
        // This name is concatenated into the SQL of both listJdbcDataSources and
        // getJdbcDataSource.
        return "np_tenant_ds";
    }
    
    /**
     * 获取租户数据源辅助属性数据表名。<br>
     * 实现默认为"np_tenant_ds_conn_props"，覆盖可实现不同表名。
     * @return 数据表名。
     */
    protected String getNpTenantDsPropTableDefineName() {
        // This name is read by both loadDsConnProperties overloads.
        return "np_tenant_ds_conn_props";
    }
    
    /**
     * 获取租户数据源连接池属性数据表名。<br>
     * 实现默认为"np_tenant_ds_pool_props"，可覆盖实现不同表名。
     * @return 数据表名。
     */
    protected String getNpConnPoolPropTableDefineName() {
        // This name is read by both loadConnPoolProperties overloads.
        return "np_tenant_ds_pool_props";
    }
    
    /**
     * 获取数据表主键字段。
     * <p>
     * 实现默认为"id"，覆盖可实现不同数据表字段。
     * </p>
     * @return 数据表主键。
     */
    protected String getColPrimaryKey() {
        return "id";
    }
    
    /**
     * 获取数据源记录中与租户主键对应字段。<br>
     * 实现默认为"tenant_id"，覆盖实现不同数据表字段。
     * @return 数据表字段。
     */
    protected String getColTenantId() {
        // This column is compared with tenant.getId() in both lookup queries.
        return "tenant_id";
    }
    
    /**
     * 获取数据源记录中与数据源类型对应字段。<br>
     * 实现默认为"usage", 覆盖实现不同数据表字段。
     * @return 数据表字段。
     */
    protected String getColUsage() {
        return "usage";
    }
    
    /**
     * 获取属性表中与数据源主键对应字段。<br>
     * 实现默认为"ds_id", 覆盖实现不同数据表字段。
     * @return 数据表字段。
     */
    protected String getColDataSourceId() {
        // The same column name links rows in both property tables to a data source.
        return "ds_id";
    }
    
    /**
     * 获取数据源属性表中与属性名称对应字段。<br>
     * 实现默认为"prop_key"，覆盖实现不同数据表字段。
     * @return 数据表字段。
     */
    protected String getColPropKey() {
        // Both property tables share this key column name and the value column name below.
        return "prop_key";
    }
    
    /**
     * 获取数据源属性表中与属性值对应字段。<br>
     * 实现默认为"prop_value", 覆盖实现不同数据表字段。
     * @return 数据表字段。
     */
    protected String getColPropValue() {
        return "prop_value";
    }

    @Override
    public List<? extends TenantJdbcDataSource> listJdbcDataSources(Tenant tenant, boolean loadProperties) {
        // With the defaults this is "select * from np_tenant_ds where tenant_id = ?".
        String sql = "select * from " + getNpTenantDsTableDefineName() + " where " + getColTenantId() + " = ?";
        // tenant must be non-null, because its id is read before the query runs.
        List<Map<String, Object>> results = getTemplate().queryForList(sql, tenant.getId());
        List<? extends NpTenantJdbcDataSource> list = results.stream().map(this::createTenantJdbcDataSource).collect(Collectors.toList());
        // Connection properties are loaded before pool properties, and each loader issues one
        // query per data source, so five data sources cost ten extra queries.
        if (loadProperties) {
            loadDsConnProperties(list);
            loadConnPoolProperties(list);
        }
        
        return list;
    }
    
    /**
     * 从查询结果获取数据源定义。<br>
     * 实现通过{@code key}与数据源属性相对应，{@code key}与数据源属性名相同。
     * @param map 记录数据
     * @return 数据源定义
     */
    protected NpTenantJdbcDataSource createTenantJdbcDataSource(Map<String, Object> map) {
        // Column names become property names unchanged, so the data source table's columns must
        // match NpTenantJdbcDataSource's properties.
        NpTenantJdbcDataSource ds = new NpTenantJdbcDataSource();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            ds.setProperty(entry.getKey(), entry.getValue());
        }
        return ds;
    }
    
    protected void loadDsConnProperties(List<? extends NpTenantJdbcDataSource> list) {
        // The statement is built once and reused for each data source; with the defaults it reads
        // "select prop_key, prop_value from np_tenant_ds_conn_props where ds_id = ?".
        String sql = "select " + getColPropKey() + ", " + getColPropValue() + " from " + getNpTenantDsPropTableDefineName() + " where " + getColDataSourceId() + " = ?";
        for (NpTenantJdbcDataSource ds : list) {
            // The id is converted by TenantUtils.toBytes before binding, so ds_id is compared
            // against that converted form rather than the id itself.
            List<Map<String, Object>> results = getTemplate().queryForList(sql, TenantUtils.toBytes(ds.getId()));
            loadDsConnProps(ds, results);
        }
    }
    
    /**
     * The key column value is cast to String, so a key column that yields another type throws
     * ClassCastException; the value is passed through untyped.
     */
    protected void loadDsConnProps(NpTenantJdbcDataSource ds, List<Map<String, Object>> results) {
        for (Map<String, Object> map : results) {
            // Each row gives one property, its key and value read from the two columns. When
            // several rows carry the same key, they are applied in row order.
            ds.setConnectionProperty((String) map.get(getColPropKey()), map.get(getColPropValue()));
        }
    }
    
    protected void loadConnPoolProperties(List<? extends NpTenantJdbcDataSource> list) {
        // With the defaults this reads "select prop_key, prop_value from np_tenant_ds_pool_props
        // where ds_id = ?".
        String sql = "select " + getColPropKey() + ", " + getColPropValue() + " from " + getNpConnPoolPropTableDefineName() + " where " + getColDataSourceId() + " = ?";
        for (NpTenantJdbcDataSource ds : list) {
            List<Map<String, Object>> results = getTemplate().queryForList(sql, TenantUtils.toBytes(ds.getId()));
            loadConnPoolProps(ds, results);
        }
    }
    
    /**
     * This mirrors loadDsConnProps but writes each pair through setPoolProperty instead.
     */
    protected void loadConnPoolProps(NpTenantJdbcDataSource ds, List<Map<String, Object>> results) {
        for (Map<String, Object> map : results) {
            // As with connection properties, each row gives one property, applied in row order.
            ds.setPoolProperty((String) map.get(getColPropKey()), map.get(getColPropValue()));
        }
    }
    
    @Override
    public TenantJdbcDataSource getJdbcDataSource(Tenant tenant, String usage, boolean loadProperties) {
        // With the defaults this is "select * from np_tenant_ds where tenant_id = ? and usage =
        // ?", and the arguments bind in that order.
        String sql = "select * from " + getNpTenantDsTableDefineName() + " where " + getColTenantId() + " = ? and " + getColUsage() + " = ?";
        List<Map<String, Object>> results = getTemplate().queryForList(sql, tenant.getId(), usage);
        NpTenantJdbcDataSource ds = null;
        // When several rows match, only the first is used and the others are ignored.
        if (!results.isEmpty()) {
            ds = createTenantJdbcDataSource(results.get(0));
        }
        // When nothing matched, ds stays null and the property queries are skipped.
        if (ds != null && loadProperties) {
            loadDsConnProperties(ds);
            loadConnPoolProperties(ds);
        }
        
        return ds;
    }
    
    /**
     * These single-source overloads repeat the SQL of the list versions, so a change to one
     * statement must be made in both places.
     */
    protected void loadDsConnProperties(NpTenantJdbcDataSource ds) {
        String sql = "select " + getColPropKey() + ", " + getColPropValue() + " from " + getNpTenantDsPropTableDefineName() + " where " + getColDataSourceId() + " = ?";
        List<Map<String, Object>> results = getTemplate().queryForList(sql, TenantUtils.toBytes(ds.getId()));
        loadDsConnProps(ds, results);
    }
    
    protected void loadConnPoolProperties(NpTenantJdbcDataSource ds) {
        String sql = "select " + getColPropKey() + ", " + getColPropValue() + " from " + getNpConnPoolPropTableDefineName() + " where " + getColDataSourceId() + " = ?";
        List<Map<String, Object>> results = getTemplate().queryForList(sql, TenantUtils.toBytes(ds.getId()));
        loadConnPoolProps(ds, results);
    }

    /**
     * 获取{@link JdbcOperations}.
     * 
     * @return {@code JdbcOperations}
     */
    public JdbcOperations getTemplate() {
        // Every query in this class goes through this getter.
        return template;
    }
    
}
