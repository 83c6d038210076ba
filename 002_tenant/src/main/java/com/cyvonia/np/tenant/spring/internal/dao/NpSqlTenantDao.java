/*
 * Reads tenants through the NpSql API. Each public method passes a private worker to
 * template.execute, which supplies a com.cyvonia.np.sql Session. Each worker looks up the table
 * definition by name and declares a query that selects every field of that table. Where a filter
 * is needed, it declares typed arguments and a condition, then opens a RecordSet with the values
 * in argument order. getTenants and createTenant turn the records into NpTenant objects, using
 * each field's defined name as the property name.
 */
package com.cyvonia.np.tenant.spring.internal.dao;

import com.cyvonia.np.sql.Session;
import com.cyvonia.np.sql.da.RecordSet;
import com.cyvonia.np.sql.da.RecordSetField;
import com.cyvonia.np.sql.def.arg.ArgumentDeclare;
import com.cyvonia.np.sql.def.query.QuTableRefDeclare;
import com.cyvonia.np.sql.def.query.QueryStatementDeclare;
import com.cyvonia.np.sql.def.table.TableDefine;
import com.cyvonia.np.sql.def.table.TableFieldDefine;
import com.cyvonia.np.sql.spring.NpSqlOperations;
import com.cyvonia.np.sql.type.DataType;
import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.TenantDao;
import com.cyvonia.np.tenant.support.NpTenant;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * {@code NpSql}实现{@link com.cyvonia.np.tenant.spring.TenantDao}.
 * <p>
 * 通过{@code NpSql}查询方式获取租户。
 * 数据表名对应关系{@link #getNpTenantTableDefineName()}。
 * 数据表字段与属性同名。
 * </p>
 */
public class NpSqlTenantDao implements TenantDao {

    /**
     * The template opens the com.cyvonia.np.sql Session that every query below runs in.
     */
    @Autowired
    @Qualifier("np.system.sql.NpSqlTemplate")
    private NpSqlOperations template;
    
    /**
     * 获取租户数据表名。
     * <p>
     * 实现默认为"np_tenant"，覆盖可实现不同表名。
     * </p>
     * @return 数据表名。
     */
    protected String getNpTenantTableDefineName() {
        // The name is resolved through session.getTable, so it must name a table definition known
        // to the session.
        return "np_tenant";
    }
    
    @Override
    public List<? extends Tenant> listTenants() {
        // The method reference resolves to the private overload that takes a Session.
        return getTemplate().execute(this::listTenants);
    }
    
    private List<? extends Tenant> listTenants(Session session) {
        TableDefine table = session.getTable(getNpTenantTableDefineName());
        QueryStatementDeclare query = session.newQueryStatement();
        QuTableRefDeclare tableref = query.newReference(table);
        // One column is added per table field, so this builds the equivalent of selecting all
        // columns.
        for (TableFieldDefine field : table.getFields()) {
            query.newColumn(tableref.expOf(field));
        }
        RecordSet recordSet = session.openQuery(query);
        return getTenants(recordSet);
    }
    
    /**
     * Records are read until next returns false, so an empty result yields an empty list.
     */
    protected List<? extends NpTenant> getTenants(RecordSet recordSet) {
        List<NpTenant> tenants = new ArrayList<NpTenant>();
        while (recordSet.next()) {
            tenants.add(createTenant(recordSet));
        }
        return tenants;
    }
    
    protected NpTenant createTenant(RecordSet recordSet) {
        NpTenant tenant = new NpTenant();
        for (RecordSetField field : recordSet.getFields()) {
            // The property name comes from the field's definition, and the value from getObject.
            tenant.setProperty(field.getDefine().getName(), field.getObject());
        }
        return tenant;
    }

    @Override
    public List<? extends Tenant> listTenantsByState(final String state) {
        return getTemplate().execute(session -> listTenantsByState(session, state));
    }
    
    private List<? extends Tenant> listTenantsByState(Session session, String state) {
        TableDefine table = session.getTable(getNpTenantTableDefineName());
        QueryStatementDeclare query = session.newQueryStatement();
        QuTableRefDeclare tableref = query.newReference(table);
        for (TableFieldDefine field : table.getFields()) {
           query.newColumn(tableref.expOf(field));
        }
        // The argument is declared from the state column, so it takes that column's type.
        ArgumentDeclare argState = query.newArgument(table.getColumn("state"));
        query.setCondition(tableref.expOf("state").xEq(argState));
        // The single state value binds to the one argument declared above.
        RecordSet recordSet = session.openQuery(query, state);
        return getTenants(recordSet);
    }
    
    @Override
    public List<? extends Tenant> listTenantsByStates(List<String> states) {
        return getTemplate().execute(session -> listTenantsByStates(session, states));
    }
    
    private List<? extends Tenant> listTenantsByStates(Session session, List<String> states) {
        TableDefine table = session.getTable(getNpTenantTableDefineName());
        QueryStatementDeclare query = session.newQueryStatement();
        QuTableRefDeclare tableref = query.newReference(table);
        for (TableFieldDefine field : table.getFields()) {
            query.newColumn(tableref.expOf(field));
        }
        List<ArgumentDeclare> args = new ArrayList<>();
        // Every argument shares the state column's type.
        DataType argType = table.getColumn("state").getType();
        for (int i = 0; i < states.size(); i++) {
            // The arguments are named arg0, arg1 and so on; for states ["A", "B"] the condition
            // becomes state in (arg0, arg1), bound to "A" and "B".
            ArgumentDeclare arg = query.newArgument("arg" + i, argType);
            args.add(arg);
        }
        query.setCondition(tableref.expOf("state").xIn(args.toArray()));
        // The values are passed in list order, matching the order in which the arguments were
        // declared.
        RecordSet recordSet = session.openQuery(query, states.toArray());
        return getTenants(recordSet);
    }
    
    @Override
    public List<? extends Tenant> listTenantsByStates(String... states) {
        return getTemplate().execute(session -> listTenantsByStates(session, states));
    }
    
    private List<? extends Tenant> listTenantsByStates(Session session, String... states) {
        TableDefine table = session.getTable(getNpTenantTableDefineName());
        QueryStatementDeclare query = session.newQueryStatement();
        QuTableRefDeclare tableref = query.newReference(table);
        for (TableFieldDefine field : table.getFields()) {
            query.newColumn(tableref.expOf(field));
        }
        List<ArgumentDeclare> args = new ArrayList<>();
        Object[] values = new Object[states.length];
        DataType argType = table.getColumn("state").getType();
        for (int i = 0; i < states.length; i++) {
            ArgumentDeclare arg = query.newArgument("arg" + i, argType);
            args.add(arg);
            // The values array is filled alongside the argument declarations, which keeps the i-th
            // value paired with the i-th argument.
            values[i] = states[i];
        }
        query.setCondition(tableref.expOf("state").xIn(args.toArray()));
        RecordSet recordSet = session.openQuery(query, values);
        return getTenants(recordSet);
    }
    
    @Override
    public Tenant getTenant(String id) {
        return getTemplate().execute(session -> getTenant(session, id));
    }
    
    private Tenant getTenant(Session session, String id) {
        TableDefine table = session.getTable(getNpTenantTableDefineName());
        QueryStatementDeclare query = session.newQueryStatement();
        QuTableRefDeclare tableref = query.newReference(table);
        for (TableFieldDefine field : table.getFields()) {
            query.newColumn(tableref.expOf(field));
        }
        // The id is matched against the field returned by table.f_RECID() rather than a
        // configurable column name, and the argument takes that field's type.
        ArgumentDeclare argId = query.newArgument(table.f_RECID());
        query.setCondition(tableref.expOf(table.f_RECID()).xEq(argId));
        RecordSet recordSet = session.openQuery(query, id);
        // Only the first record is read, and null is returned when the query yields none.
        if (recordSet.next()) {
            return createTenant(recordSet);
        }
        return null;
    }
    
    /**
     * 获取{@link NpSqlOperations}.
     * 
     * @return {@code NpSqlOperations}
     */
    public NpSqlOperations getTemplate() {
        // Every public query method obtains the template through this getter.
        return template;
    }

}
