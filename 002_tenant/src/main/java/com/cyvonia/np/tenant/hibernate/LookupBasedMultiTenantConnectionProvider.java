/*
 * Chooses the DataSource Hibernate uses for each tenant. The default tenant id maps to a
 * configured default DataSource, and any other id is resolved through the injected
 * TenantDataSourceLookup. Hibernate's abstract base calls these selectors when it needs
 * connections, and selectAnyDataSource also returns the default. The default is assigned only
 * through setDefaultDataSource, which must be called before use.
 */
package com.cyvonia.np.tenant.hibernate;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.TenantDataSourceLookup;

import javax.sql.DataSource;

import org.hibernate.engine.jdbc.connections.spi.AbstractDataSourceBasedMultiTenantConnectionProviderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.AbstractDriverBasedDataSource;

public class LookupBasedMultiTenantConnectionProvider extends AbstractDataSourceBasedMultiTenantConnectionProviderImpl {

  private static final long serialVersionUID = 7954813831969409067L;

  protected static final Logger logger = LoggerFactory.getLogger(LookupBasedMultiTenantConnectionProvider.class);

  private DataSource defaultDataSource;

  @Autowired
  private TenantDataSourceLookup dataSourceLookup;

  @Override
  protected DataSource selectAnyDataSource() {
    logger.trace("Select any dataSource: {}", defaultDataSource);
    return defaultDataSource;
  }

  @Override
  protected DataSource selectDataSource(String tenantId) {
    DataSource ds = null;
    // The constant comes first in the comparison, so a null tenant id goes to the lookup instead
    // of failing here. Whatever the lookup returns for an unknown id is passed straight back to
    // Hibernate.
    if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
      ds = defaultDataSource;
    } else {
      ds = dataSourceLookup.getDataSource(tenantId);
    }
    // This block only shapes log output: driver-based data sources log URL, schema and connection
    // properties, while others log their toString.
    if (logger.isTraceEnabled()) {
      if (ds instanceof AbstractDriverBasedDataSource) {
        AbstractDriverBasedDataSource driverBasedDs = (AbstractDriverBasedDataSource) ds;
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
          logger.trace("Select dataSource from default tenant: url={}, schema={}, properties={}", driverBasedDs.getUrl(),
              driverBasedDs.getSchema(), driverBasedDs.getConnectionProperties());
        } else {
          logger.trace("Select dataSource from tenant({}): url={}, schema={}, properties={}", tenantId, driverBasedDs.getUrl(),
              driverBasedDs.getSchema(), driverBasedDs.getConnectionProperties());
        }
      } else {
        if (Tenant.DEFAULT_TENANT.equals(tenantId)) {
          logger.trace("Select dataSource from default tenant: {}", ds);
        } else {
          logger.trace("Select dataSource from tenant({}): {}", tenantId, ds);
        }
      }
    }
    return ds;
  }

  public DataSource getDefaultDataSource() {
    return defaultDataSource;
  }

  public void setDefaultDataSource(DataSource defaultDataSource) {
    this.defaultDataSource = defaultDataSource;
  }

}
