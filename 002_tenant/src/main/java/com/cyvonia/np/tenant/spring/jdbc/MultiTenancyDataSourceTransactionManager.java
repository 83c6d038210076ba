/*
 * Transaction manager that chooses its DataSource per call from the current tenant: the default
 * tenant uses the configured one, and any other tenant uses the runtime's current tenant
 * DataSource.
 */
package com.cyvonia.np.tenant.spring.jdbc;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.TenantRuntime;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.util.Assert;

public class MultiTenancyDataSourceTransactionManager extends DataSourceTransactionManager {

	private static final long serialVersionUID = 5358610343818634210L;

	@Autowired
	private TenantRuntime tenantRuntime;


	public MultiTenancyDataSourceTransactionManager() {
		super();
	}

	public MultiTenancyDataSourceTransactionManager(DataSource dataSource) {
		super(dataSource);
	}

	public TenantRuntime getTenantRuntime() {
		return tenantRuntime;
	}


	public void setTenantRuntime(TenantRuntime tenantRuntime) {
		this.tenantRuntime = tenantRuntime;
	}

	/**
	 * The base manager uses this DataSource to open, bind and look up transaction connections, so
	 * each transaction attaches to the tenant current when it begins. An unresolved DataSource
	 * fails with IllegalStateException.
	 */
	@Override
	protected DataSource obtainDataSource() {
		Tenant tenant = this.getTenantRuntime().getCurrentTenant();
		DataSource dataSource = null;
		if(tenant.isDefaultTenant()) {
			dataSource = this.getDataSource();
		}else {
			dataSource = this.getTenantRuntime().getCurrentTenantDataSource();
		}
		Assert.state(dataSource != null, "No DataSource found");
		return dataSource;
	}

}
