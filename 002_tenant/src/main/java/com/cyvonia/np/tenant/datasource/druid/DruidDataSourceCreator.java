/*
 * Builds one Druid connection pool for a tenant from its TenantJdbcDataSource record. Connection
 * details come first, then the typed pool sizes and timeouts, then a long series of named pool
 * properties. These properties come from the inherited getPoolProperties and are fed through the
 * inherited applyBoolean, applyInt, applyLong and applyString helpers into the matching Druid
 * setters. DruidAutoConfiguration registers this class as the creator bean.
 */
package com.cyvonia.np.tenant.datasource.druid;

import com.alibaba.druid.pool.DruidDataSource;
import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.datasource.AbstractDataSourceCreator;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.util.StringUtils;

public class DruidDataSourceCreator extends AbstractDataSourceCreator {

  @Override
  public DataSource create(TenantJdbcDataSource tjds) {
    logger.info("Create druid datasource from {}", tjds);
    // The driver name is looked up through the inherited getDriverClassName using the tenant's
    // JDBC URL, before the pool itself is built.
    String driverClassName = getDriverClassName(tjds.getUrl());
    DruidDataSource ds = new DruidDataSource();
    // The driver is set only when the global data source settings name one; otherwise it is left
    // unset on the pool.
    if (!StringUtils.isEmpty(driverClassName)) {
      ds.setDriverClassName(driverClassName);
    }
    ds.setUrl(tjds.getUrl());
    ds.setUsername(tjds.getUsername());
    ds.setPassword(tjds.getPassword());
    ds.setDefaultCatalog(tjds.getCatalog());

    // Extra driver-level connection properties are built by the inherited getConnectionProperties
    // and handed to the pool as they are.
    ds.setConnectProperties(getConnectionProperties(tjds));

    // A value of -1 or below means the tenant record does not set this field, and the Druid
    // default is kept. Zero and positive values are applied. For example, a maxPoolSize of 20
    // gives maxActive 20, while -1 leaves it unchanged.
    if (tjds.getMaxPoolSize() > -1) {
      ds.setMaxActive(tjds.getMaxPoolSize());
    }
    if (tjds.getMinPoolSize() > -1) {
      ds.setMinIdle(tjds.getMinPoolSize());
    }

    // The tenant's connection timeout becomes Druid's maxWait, which is how long a borrower waits
    // for a free connection. The idle timeout on the next check becomes the minimum idle time
    // before a connection can be evicted.
    if (tjds.getConnectionTimeout() > -1L) {
      ds.setMaxWait(tjds.getConnectionTimeout());
    }
    if (tjds.getIdleTimeout() > -1L) {
      ds.setMinEvictableIdleTimeMillis(tjds.getIdleTimeout());
    }

    // apply other pool properties

    Properties poolProps = getPoolProperties(tjds);
    applyBoolean(poolProps, "accessToUnderlyingConnectionAllowed",
        ds::setAccessToUnderlyingConnectionAllowed);
    applyBoolean(poolProps, "asyncCloseConnectionEnable",
        ds::setAsyncCloseConnectionEnable);
    applyBoolean(poolProps, "asyncInit", ds::setAsyncInit);
    applyBoolean(poolProps, "breakAfterAcquireFailure",
        ds::setBreakAfterAcquireFailure);
    applyBoolean(poolProps, "clearFiltersEnable", ds::setClearFiltersEnable);
    applyInt(poolProps, "connectionErrorRetryAttempts",
        ds::setConnectionErrorRetryAttempts);
    applyString(poolProps, "dbType", ds::setDbType);
    applyBoolean(poolProps, "defaultAutoCommit", ds::setDefaultAutoCommit);
    applyBoolean(poolProps, "defaultReadOnly", ds::setDefaultReadOnly);
    applyInt(poolProps, "defaultTransactionIsolation",
        ds::setDefaultTransactionIsolation);
    applyBoolean(poolProps, "dupCloseLogEnable", ds::setDupCloseLogEnable);
    applyBoolean(poolProps, "enable", ds::setEnable);
    applyString(poolProps, "exceptionSorter", ds::setExceptionSorter);
    applyString(poolProps, "exceptionSorterClassName",
        ds::setExceptionSorterClassName);
    applyBoolean(poolProps, "failFast", ds::setFailFast);
    applyString(poolProps, "filters", ds::setFilters);
    applyBoolean(poolProps, "initGlobalVariants", ds::setInitGlobalVariants);
    applyInt(poolProps, "initialSize", ds::setInitialSize);
    applyBoolean(poolProps, "initVariants", ds::setInitVariants);
    applyBoolean(poolProps, "keepAlive", ds::setKeepAlive);
    // The property key differs from the setter name, so configuration must use the key exactly as
    // written here.
    applyBoolean(poolProps, "killWhenSocketTimeOut",
        ds::setKillWhenSocketReadTimeout);
    applyBoolean(poolProps, "logAbandoned", ds::setLogAbandoned);
    applyBoolean(poolProps, "logDifferentThread", ds::setLogDifferentThread);
    applyInt(poolProps, "loginTimeout", ds::setLoginTimeout);
    applyInt(poolProps, "maxActive", ds::setMaxActive);
    applyInt(poolProps, "maxCreateTaskCount", ds::setMaxCreateTaskCount);
    applyLong(poolProps, "maxEvictableIdleTimeMillis",
        ds::setMaxEvictableIdleTimeMillis);
    applyInt(poolProps, "maxOpenPreparedStatements",
        ds::setMaxOpenPreparedStatements);
    applyInt(poolProps, "maxPoolPreparedStatementPerConnectionSize",
        ds::setMaxPoolPreparedStatementPerConnectionSize);
    applyLong(poolProps, "maxWait", ds::setMaxWait);
    applyInt(poolProps, "maxWaithThreadCount", ds::setMaxWaitThreadCount);
    applyLong(poolProps, "minEvictableIdleTimeMillis",
        ds::setMinEvictableIdleTimeMillis);
    applyInt(poolProps, "minIdle", ds::setMinIdle);
    applyString(poolProps, "name", ds::setName);
    applyInt(poolProps, "notFullTimeoutRetryCount",
        ds::setNotFullTimeoutRetryCount);
    applyInt(poolProps, "onFatalErrorMaxActive", ds::setOnFatalErrorMaxActive);
    applyBoolean(poolProps, "oracle", ds::setOracle);
    applyString(poolProps, "passwordCallbackClassName",
        ds::setPasswordCallbackClassName);
    applyLong(poolProps, "phyTimeoutMillis", ds::setPhyTimeoutMillis);
    applyBoolean(poolProps, "poolPreparedStatements",
        ds::setPoolPreparedStatements);
    applyInt(poolProps, "queryTimeout", ds::setQueryTimeout);
    applyBoolean(poolProps, "removeAbandoned", ds::setRemoveAbandoned);
    applyInt(poolProps, "removeAbandonedTimeout",
        ds::setRemoveAbandonedTimeout);
    applyInt(poolProps, "removeAbandonedTimeoutMillis",
        ds::setRemoveAbandonedTimeoutMillis);
    applyBoolean(poolProps, "resetStatEnable", ds::setResetStatEnable);
    applyBoolean(poolProps, "sharePreparedStatements",
        ds::setSharePreparedStatements);
    applyString(poolProps, "statLoggerClassName", ds::setStatLoggerClassName);
    applyBoolean(poolProps, "testOnBorrow", ds::setTestOnBorrow);
    applyBoolean(poolProps, "testOnReturn", ds::setTestOnReturn);
    applyBoolean(poolProps, "testWhileIdle", ds::setTestWhileIdle);
    applyLong(poolProps, "timeBetweenConnectErrorMillis",
        ds::setTimeBetweenConnectErrorMillis);
    applyLong(poolProps, "timeBetweenEvictionRunsMillis",
        ds::setTimeBetweenEvictionRunsMillis);
    applyLong(poolProps, "timeBetweenLogStatsMillis",
        ds::setTimeBetweenLogStatsMillis);
    applyInt(poolProps, "transactionQueryTimeout",
        ds::setTransactionQueryTimeout);
    applyLong(poolProps, "transactionThresholdMillis",
        ds::setTransactionThresholdMillis);
    applyBoolean(poolProps, "useGlobalDataSourceStat",
        ds::setUseGlobalDataSourceStat);
    applyBoolean(poolProps, "useLocalSessionState", ds::setUseLocalSessionState);
    applyBoolean(poolProps, "useOracleImplicitCache",
        ds::setUseOracleImplicitCache);
    applyBoolean(poolProps, "useUnfairLock", ds::setUseUnfairLock);
    // Druid runs this query when it tests connections on borrow, on return or while idle, as
    // selected by the flags just above.
    applyString(poolProps, "validationQuery", ds::setValidationQuery);
    applyInt(poolProps, "validationQueryTimeout",
        ds::setValidationQueryTimeout);
    applyString(poolProps, "validConnectionCheckerClassName",
        ds::setValidConnectionCheckerClassName);

    return ds;
  }

}
