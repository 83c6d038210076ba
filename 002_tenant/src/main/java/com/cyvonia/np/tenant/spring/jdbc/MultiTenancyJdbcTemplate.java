/*
 * JdbcTemplate that resolves its DataSource and SQL exception translator from the tenant runtime
 * on each call. Its DataSource lookup mirrors MultiTenancyDataSourceTransactionManager, so both
 * reach the same DataSource. Spring then finds the transaction-bound connection under that key.
 */
package com.cyvonia.np.tenant.spring.jdbc;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.TenantCache;
import com.cyvonia.np.tenant.spring.TenantRuntime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;
import org.springframework.jdbc.support.SQLExceptionTranslator;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;
import org.springframework.util.Assert;

public class MultiTenancyJdbcTemplate extends JdbcTemplate {

	/**
	 * Key in the current tenant's cache under which the map from DataSource to translator is
	 * stored.
	 */
	private static final String KEY_SQLEXCEPTIONTRANSLATORS = "SQLExceptionTranslators";

	@Autowired
	private TenantRuntime tenantRuntime;

	public MultiTenancyJdbcTemplate() {
		super();
	}

	public MultiTenancyJdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}

	public MultiTenancyJdbcTemplate(DataSource dataSource, boolean lazyInit) {
		super(dataSource, lazyInit);
	}

	public TenantRuntime getTenantRuntime() {
		return tenantRuntime;
	}


	public void setTenantRuntime(TenantRuntime tenantRuntime) {
		this.tenantRuntime = tenantRuntime;
	}

	/**
	 * JdbcTemplate obtains and releases connections through this method, so both ends use the
	 * current tenant's DataSource.
	 */
	@Override
	public DataSource getDataSource() {
		Tenant tenant = this.getTenantRuntime().getCurrentTenant();
		DataSource dataSource = null;
		if(tenant.isDefaultTenant()) {
			dataSource = super.getDataSource();
		}else {
			dataSource = this.getTenantRuntime().getCurrentTenantDataSource();
		}
		Assert.state(dataSource != null, "No DataSource found");
		return dataSource;
	}

	/**
	 * The default tenant needs no per-DataSource setup and gets the base translator as is; so does
	 * any tenant when the base translator is SQLState-based. Other tenants get an error-code
	 * translator built from their current DataSource, which reads database metadata. It is
	 * therefore kept in the tenant's cache and created once per DataSource.
	 */
	@Override
	public SQLExceptionTranslator getExceptionTranslator() {
		Tenant tenant = this.getTenantRuntime().getCurrentTenant();
		SQLExceptionTranslator translator = super.getExceptionTranslator();

		if(tenant.isDefaultTenant()) {
			return translator;
		}

		if(translator instanceof SQLStateSQLExceptionTranslator) {
			return translator;
		}

		DataSource dataSource = this.getTenantRuntime().getCurrentTenantDataSource();
		TenantCache cache = this.getTenantRuntime().getCurrentTenantCache();
		@SuppressWarnings("unchecked")
		Map<DataSource, SQLExceptionTranslator> translators =
			(Map<DataSource, SQLExceptionTranslator>) cache.get(KEY_SQLEXCEPTIONTRANSLATORS);
		// Each lookup is re-read under the lock on the DataSource, so among threads locking that
		// DataSource only the first creates the entry.
		if(translators == null) {
			synchronized(dataSource) {
				translators = (Map<DataSource, SQLExceptionTranslator>) cache.get(KEY_SQLEXCEPTIONTRANSLATORS);
				if(translators == null) {
					translators = new ConcurrentHashMap<>();
					cache.put(KEY_SQLEXCEPTIONTRANSLATORS, translators);
				}
			}
		}

		SQLExceptionTranslator dsTranslator = translators.get(dataSource);
		if(dsTranslator == null) {
			synchronized(dataSource) {
				dsTranslator = translators.get(dataSource);
				if(dsTranslator == null) {
					dsTranslator = new SQLErrorCodeSQLExceptionTranslator(dataSource);
					translators.put(dataSource, dsTranslator);
				}
			}
		}

		return dsTranslator;

	}

	@Override
	public void afterPropertiesSet() {
		if (this.getTenantRuntime() == null) {
			throw new IllegalArgumentException("Property 'tenantRuntime' is required");
		}
		super.afterPropertiesSet();
	}

}
