/*
 * Builds one Hikari connection pool for a tenant from its TenantJdbcDataSource description, using
 * helpers inherited from AbstractDataSourceCreator for the driver class, connection properties and
 * pool properties. Settings are applied in two passes: first the typed fields of the tenant
 * description, then named entries from the pool properties. Because the second pass runs later,
 * any setter it calls replaces a value from the first pass that feeds the same setting, such as
 * connectionTimeout, idleTimeout, maximumPoolSize or minimumIdle.
 */
package com.cyvonia.np.tenant.datasource.hikari;

import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.datasource.AbstractDataSourceCreator;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.util.StringUtils;

public class HikariDataSourceCreator extends AbstractDataSourceCreator {

  @Override
  public DataSource create(TenantJdbcDataSource tjds) {
    logger.info("Create hikari datasource from {}", tjds);
    String driverClassName = getDriverClassName(tjds.getUrl());
    // With the no-argument constructor the pool is not started here; Hikari starts it on the first
    // getConnection call, so bad settings surface then rather than in this method.
    HikariDataSource ds = new HikariDataSource();
    // The driver class is set only when the global data source settings name one; otherwise it is
    // left unset on the pool.
    if (!StringUtils.isEmpty(driverClassName)) {
      ds.setDriverClassName(driverClassName);
    }
    ds.setJdbcUrl(tjds.getUrl());
    ds.setUsername(tjds.getUsername());
    ds.setPassword(tjds.getPassword());
    ds.setCatalog(tjds.getCatalog());
    ds.setSchema(tjds.getSchema());
    ds.setDataSourceProperties(getConnectionProperties(tjds));
    // A negative value such as -1 marks a setting as not given and skips the setter, leaving the
    // pool's default in place; 0 is not skipped and is passed on as is.
    if (tjds.getMaxPoolSize() > -1) {
      ds.setMaximumPoolSize(tjds.getMaxPoolSize());
    }
    if (tjds.getMinPoolSize() > -1) {
      ds.setMinimumIdle(tjds.getMinPoolSize());
    }
    if (tjds.getConnectionTimeout() > -1) {
      ds.setConnectionTimeout(tjds.getConnectionTimeout());
    }
    if (tjds.getIdleTimeout() > -1) {
      ds.setIdleTimeout(tjds.getIdleTimeout());
    }
    
    // Each apply call pairs one pool property key with the setter it feeds. Because these calls
    // run after the typed fields above, a value applied here for the same setting wins.
    Properties poolProps = getPoolProperties(tjds);
    applyBoolean(poolProps, "allowPoolSuspension", ds::setAllowPoolSuspension);
    applyBoolean(poolProps, "autoCommit", ds::setAutoCommit);
    applyString(poolProps, "connectionInitSql", ds::setConnectionInitSql);
    applyString(poolProps, "connectionTestQuery", ds::setConnectionTestQuery);
    applyLong(poolProps, "connectionTimeout", ds::setConnectionTimeout);
    applyString(poolProps, "dataSourceJNDI", ds::setDataSourceJNDI);
    applyProperties(poolProps, "healthCheckProperties", ds::setHealthCheckProperties);
    applyLong(poolProps, "idleTimeout", ds::setIdleTimeout);
    applyLong(poolProps, "initializationFailTimeout", ds::setInitializationFailTimeout);
    applyBoolean(poolProps, "isolateInternalQueries", ds::setIsolateInternalQueries);
    applyLong(poolProps, "leakDetectionThreshold", ds::setLeakDetectionThreshold);
    applyInt(poolProps, "loginTimeout", ds::setLoginTimeout);
    applyInt(poolProps, "maximumPoolSize", ds::setMaximumPoolSize);
    applyLong(poolProps, "maxLifetime", ds::setMaxLifetime);
    applyInt(poolProps, "minimumIdle", ds::setMinimumIdle);
    applyString(poolProps, "poolName", ds::setPoolName);
    applyBoolean(poolProps, "readOnly", ds::setReadOnly);
    applyBoolean(poolProps, "registerMbeans", ds::setRegisterMbeans);
    applyString(poolProps, "transactionIsolation", ds::setTransactionIsolation);
    applyLong(poolProps, "validationTimeout", ds::setValidationTimeout);
    
    return ds;
  }

}
