/*
 * Builds a c3p0 pooled data source for a tenant. It loads the configured driver class, splits
 * connection properties into plain JDBC ones and "c3p0."-prefixed pool settings, and wraps an
 * unpooled source with user and password. It then pools that source with the merged settings, and
 * any failure after driver loading is rethrown as CreateDataSourceException.
 */
package com.cyvonia.np.tenant.datasource.c3p0;

import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.datasource.AbstractDataSourceCreator;
import com.cyvonia.np.tenant.spring.CreateDataSourceException;
import com.mchange.v2.c3p0.DataSources;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * C3P0 连接池配置
 */
public class C3P0DataSourceCreator extends AbstractDataSourceCreator {

    private static final String PROP_PREFIX = "c3p0.";

    @Override
    public DataSource create(TenantJdbcDataSource tjds) {
        logger.info("Create c3p0 datasource from {}", tjds);
        String driverClassName = this.getDriverClassName(tjds.getUrl());
        if (!StringUtils.isEmpty(driverClassName)) {
            // Trimmed before loading, and loaded with initialization so the driver's static
            // initializer runs; a missing class fails fast with IllegalStateException.
            String driverClassNameToUse = driverClassName.trim();
            try {
                Class.forName(driverClassNameToUse, true, ClassUtils.getDefaultClassLoader());
            } catch (ClassNotFoundException ex) {
                throw new IllegalStateException(
                                                "Could not load JDBC driver class [" + driverClassNameToUse
                                                                + "]", ex);
            }
            logger.debug("Loaded JDBC driver: {}", driverClassNameToUse);
        } else {
            logger.debug("JDBC driver not set");
        }
        try {
            Properties connProps = new Properties();
            Properties c3p0Props = getPoolProperties(tjds);
            Properties props = getConnectionProperties(tjds);
            for (String key : props.stringPropertyNames()) {
                String value = props.getProperty(key);
                if (key.startsWith(PROP_PREFIX)) {
                    // The prefix is stripped and the value overrides pool properties, e.g.
                    // c3p0.maxPoolSize=20 beats a pool maxPoolSize=10.
                    c3p0Props.setProperty(key.substring(PROP_PREFIX.length()), value);
                } else {
                    connProps.setProperty(key, value);
                }
            }
            // Properties rejects null, so a null username or password throws here and surfaces as
            // CreateDataSourceException.
            connProps.setProperty("user", tjds.getUsername());
            connProps.setProperty("password", tjds.getPassword());
            DataSource unpooled = DataSources.unpooledDataSource(tjds.getUrl(), connProps);
            Properties allProps = new Properties();
            // Connection properties go first and pool settings after, so pool keys win on clashes;
            // prefixed keys appear both with and without their prefix.
            allProps.putAll(props);
            allProps.putAll(c3p0Props);
            return DataSources.pooledDataSource(unpooled, allProps);
        } catch (Exception e) {
            throw new CreateDataSourceException("Could not instantiate C3P0 connection pool", e);
        }
    }

}
