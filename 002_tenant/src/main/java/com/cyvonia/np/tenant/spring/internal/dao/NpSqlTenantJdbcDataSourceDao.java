/*
 * Loads a tenant's JDBC data source settings through the NP SQL session API: one data source table
 * row per usage, plus optional key/value connection and pool properties from two side tables. Each
 * public method passes a Session from template.execute to a protected worker. The worker builds a
 * query from the table definition, maps each row into an NpTenantJdbcDataSource by column name
 * and, when asked, runs the property queries with each data source's id. Table and column names
 * come from protected getters, so a subclass can point the same logic at other tables.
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
import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.spring.TenantJdbcDataSourceDao;
import com.cyvonia.np.tenant.support.NpTenantJdbcDataSource;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class NpSqlTenantJdbcDataSourceDao implements TenantJdbcDataSourceDao {

	/**
	 * System SQL template bean chosen by name; it supplies the Session each worker method runs in.
	 */
	@Autowired
	@Qualifier("np.system.sql.NpSqlTemplate")
	protected NpSqlOperations template;

	/**
	 * Names here are looked up as defined names through Session.getTable and
	 * TableDefine.getColumn, not written into SQL text.
	 */
	protected String getNpTenantTableDefineName() {
		return "np_tenant";
	}

	protected String getNpTenantDsTableDefineName() {
		return "np_tenant_ds";
	}

	protected String getNpTenantDsConnPropTableDefineName() {
		return "np_tenant_ds_conn_props";
	}

	protected String getNpConnPoolPropTableDefineName() {
		return "np_tenant_ds_pool_props";
	}

	protected String getColTenantId() {
		return "tenant_id";
	}

	protected String getColUsage() {
		return "usage";
	}

	protected String getColDataSourceId() {
		return "ds_id";
	}

	protected String getColPropKey() {
		return "prop_key";
	}

	protected String getColPropValue() {
		return "prop_value";
	}

	@Override
	public List<? extends TenantJdbcDataSource> listJdbcDataSources(Tenant tenant, boolean loadProperties) {
		return template.execute((s)->{
			return this.listTenantJdbcDataSources(s, tenant, loadProperties);
		});
	}

	/**
	 * Selects every column of the data source table where the tenant id equals tenant.getId(). A
	 * tenant with no rows yields an empty list, and the property loaders then do nothing per data
	 * source.
	 */
	protected List<? extends TenantJdbcDataSource> listTenantJdbcDataSources(Session session, Tenant tenant,
			boolean loadProperties) {
		TableDefine table = session.getTable(this.getNpTenantDsTableDefineName());
		QueryStatementDeclare query = session.newQueryStatement();
		QuTableRefDeclare tableref = query.newReference(table);
		for(TableFieldDefine field : table.getFields()) {
			query.newColumn(tableref.expOf(field));
		}

		TableFieldDefine colTenantId = table.getColumn(this.getColTenantId());
		ArgumentDeclare argTenantId = query.newArgument(colTenantId);

		query.setCondition(tableref.expOf(colTenantId).xEq(argTenantId));

		RecordSet recordSet = session.openQuery(query, tenant.getId());
		List<? extends NpTenantJdbcDataSource> list = this.getTenantJdbcDataSources(recordSet);

		if(loadProperties) {
			loadDsConnProperties(session, list);
			loadConnPoolProperties(session, list);
		}

		return list;
	}

	/**
	 * Reads the record set in order, one data source per row; an empty set gives an empty list.
	 */
	protected List<? extends NpTenantJdbcDataSource> getTenantJdbcDataSources(RecordSet recordSet) {

		List<NpTenantJdbcDataSource> list = new ArrayList<>();
		while(recordSet.next()) {
			list.add(this.createTenantJdbcDataSource(recordSet));
		}
		return list;
	}

	/**
	 * Copies each column value onto the data source under the column's defined name, so the
	 * mapping follows the table definition rather than a fixed field list. The loaders below
	 * depend on getId returning a value set here, since nothing else in this class sets it.
	 */
	protected NpTenantJdbcDataSource createTenantJdbcDataSource(RecordSet recordSet) {
		NpTenantJdbcDataSource ds = new NpTenantJdbcDataSource();
		for(RecordSetField field : recordSet.getFields()) {
			ds.setProperty(field.getDefine().getName(), field.getObject());
		}
		return ds;
	}

	/**
	 * Builds the property query once and reruns it per data source with that source's id: N data
	 * sources cost one build and N executions.
	 */
	protected void loadDsConnProperties(Session session, List<? extends NpTenantJdbcDataSource> list) {
		QueryStatementDeclare query = createTenantDsConnPropQuery(session);
		for(NpTenantJdbcDataSource ds : list) {
			this.loadDsConnProps(session, query, ds);
		}
	}

	protected QueryStatementDeclare createTenantDsConnPropQuery(Session session) {
		TableDefine table = session.getTable(this.getNpTenantDsConnPropTableDefineName());
		QueryStatementDeclare query = session.newQueryStatement();
		QuTableRefDeclare tableref = query.newReference(table);

		TableFieldDefine colDsId = table.getColumn(this.getColDataSourceId());
		TableFieldDefine colPropKey = table.getColumn(this.getColPropKey());
		TableFieldDefine colPropValue = table.getColumn(this.getColPropValue());

		// Key is selected before value, and loadDsConnProps reads them by positions 0 and 1, so
		// this order must stay in step with it.
		query.newColumn(colPropKey);
		query.newColumn(colPropValue);

		ArgumentDeclare argDsId = query.newArgument(colDsId);
		query.setCondition(tableref.expOf(colDsId).xEq(argDsId));
		return query;
	}

	protected void loadDsConnProps(Session session, QueryStatementDeclare query, NpTenantJdbcDataSource ds) {
		RecordSet recordSet = session.openQuery(query, ds.getId());
		while(recordSet.next()) {
			String key = recordSet.getFields().get(0).getString();
			String value = recordSet.getFields().get(1).getString();
			ds.setConnectionProperty(key, value);
		}
	}

	protected void loadConnPoolProperties(Session session, List<? extends NpTenantJdbcDataSource> list) {
		QueryStatementDeclare query = createConnPoolPropQuery(session);
		for(NpTenantJdbcDataSource ds : list) {
			this.loadConnPoolProps(session, query, ds);
		}
	}

	/**
	 * Same shape as the connection-property query but against the pool-property table. Key and
	 * value stay at positions 0 and 1 for loadConnPoolProps.
	 */
	protected QueryStatementDeclare createConnPoolPropQuery(Session session) {
		TableDefine table = session.getTable(this.getNpConnPoolPropTableDefineName());
		QueryStatementDeclare query = session.newQueryStatement();
		QuTableRefDeclare tableref = query.newReference(table);

		TableFieldDefine colDsId = table.getColumn(this.getColDataSourceId());
		TableFieldDefine colPropKey = table.getColumn(this.getColPropKey());
		TableFieldDefine colPropValue = table.getColumn(this.getColPropValue());

		query.newColumn(colPropKey);
		query.newColumn(colPropValue);

		ArgumentDeclare argDsId = query.newArgument(colDsId);
		query.setCondition(tableref.expOf(colDsId).xEq(argDsId));
		return query;
	}

	protected void loadConnPoolProps(Session session, QueryStatementDeclare query, NpTenantJdbcDataSource ds) {
		RecordSet recordSet = session.openQuery(query, ds.getId());
		while(recordSet.next()) {
			String key = recordSet.getFields().get(0).getString();
			String value = recordSet.getFields().get(1).getString();
			ds.setPoolProperty(key, value);
		}
	}

	@Override
	public TenantJdbcDataSource getJdbcDataSource(Tenant tenant, String usage, boolean loadProperties) {

		return template.execute((s)->{
			return this.getJdbcDataSource(s, tenant, usage, loadProperties);
		});
	}

	/**
	 * Uses the same select-all query as the list method, with a second condition on usage joined
	 * by AND. Only the first matching row is used. With no match the result is null and no
	 * property queries run.
	 */
	protected TenantJdbcDataSource getJdbcDataSource(Session session, Tenant tenant, String usage,
			boolean loadProperties) {
		TableDefine table = session.getTable(this.getNpTenantDsTableDefineName());
		QueryStatementDeclare query = session.newQueryStatement();
		QuTableRefDeclare tableref = query.newReference(table);
		for(TableFieldDefine field : table.getFields()) {
			query.newColumn(tableref.expOf(field));
		}

		TableFieldDefine colTenantId = table.getColumn(this.getColTenantId());
		TableFieldDefine colUsage = table.getColumn(this.getColUsage());
		ArgumentDeclare argTenantId = query.newArgument(colTenantId);
		ArgumentDeclare argUsage = query.newArgument(colUsage);

		query.setCondition(tableref.expOf(colTenantId).xEq(argTenantId)
				.and(tableref.expOf(colUsage).xEq(argUsage)));

		RecordSet recordSet = session.openQuery(query, tenant.getId(), usage);
		NpTenantJdbcDataSource ds = null;
		if(recordSet.next()) {
			ds = this.createTenantJdbcDataSource(recordSet);
		}

		if(loadProperties && ds != null) {
			loadDsConnProperties(session, ds);
			loadConnPoolProperties(session, ds);
		}

		return ds;
	}


	/**
	 * Single-source forms of the loaders above; each builds its query for one execution.
	 */
	protected void loadDsConnProperties(Session session, NpTenantJdbcDataSource ds) {
		QueryStatementDeclare query = createTenantDsConnPropQuery(session);
		this.loadDsConnProps(session, query, ds);
	}


	protected void loadConnPoolProperties(Session session, NpTenantJdbcDataSource ds) {
		QueryStatementDeclare query = createConnPoolPropQuery(session);
		this.loadConnPoolProps(session, query, ds);
	}

}
