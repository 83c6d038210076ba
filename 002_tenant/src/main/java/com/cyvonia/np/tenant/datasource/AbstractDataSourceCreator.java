/*
 * Shared helpers for data source creators merge global multitenancy settings with a tenant's own
 * connection and pool maps and read typed values out of the merged Properties. Tenant entries are
 * put after the global ones, so a tenant key overrides the same global key. The get helpers turn
 * blank or unparsable text into null. The apply helpers pass non-null values to a setter and wrap
 * any setter failure in a FatalBeanException that names the key and value.
 */
package com.cyvonia.np.tenant.datasource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.spring.config.MultitenancyProperties;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public abstract class AbstractDataSourceCreator implements DataSourceCreator {

    /**
     * Created with getClass(), so log lines carry the concrete subclass name.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Field-injected by the container after construction; the helpers dereference it, so it must
     * be set before create is called.
     */
    @Autowired
    protected MultitenancyProperties multitenancyProperties;

    protected String getDriverClassName(String url) {
        // Returned unchanged even when blank; callers check for emptiness before using it.
        String driverClassName = multitenancyProperties.getDataSource().getDriverClassName();
        if (StringUtils.isEmpty(driverClassName)) {
            // TODO 自动识别
        }
        return driverClassName;
    }

    protected Properties getConnectionProperties(TenantJdbcDataSource tjds) {
        // Example: global {useSSL=false, charset=utf8} plus tenant {useSSL=true} yields
        // {useSSL=true, charset=utf8}; the result is a new object, so editing it leaves the global
        // map untouched.
        Properties properties = new Properties();
        properties.putAll(multitenancyProperties.getDataSource().getProperties());
        if (tjds.getConnectionProperties()!=null) {
            properties.putAll(tjds.getConnectionProperties());
        }
        return properties;
    }

    protected Properties getPoolProperties(TenantJdbcDataSource tjds) {
        Properties properties = new Properties();
        // Same override order as connection properties: global pool settings first, then the
        // tenant's.
        properties.putAll(multitenancyProperties.getConnectionPool().getProperties());
        if (tjds.getPoolProperties()!=null) {
            properties.putAll(tjds.getPoolProperties());
        }
        return properties;
    }

    protected Boolean getBoolean(Properties properties, String key) {
        String value = properties.getProperty(key);
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        try {
            // Boolean.valueOf never throws and returns true only for a case-insensitive "true", so
            // "yes" or "1" becomes false rather than null.
            return Boolean.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    protected Integer getInt(Properties properties, String key) {
        String value = properties.getProperty(key);
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        try {
            // Non-numeric or out-of-range text such as "abc" or "99999999999" is caught and
            // reported as null, indistinguishable from an absent key.
            return Integer.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    protected Long getLong(Properties properties, String key) {
        String value = properties.getProperty(key);
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Long.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getString(Properties properties, String key) {
        return properties.getProperty(key);
    }

    protected Properties getProperties(Properties properties, String key) {
        String content = properties.getProperty(key);
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        // The value is read as a JSON object, e.g. {"a":"1"} becomes a Properties with a=1;
        // malformed JSON yields null.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(content, Properties.class);
        } catch (IOException e) {
            return null;
        }
    }

    protected void applyBoolean(Properties properties, String key, SafeConsumer<Boolean> consumer) {
        // A missing, blank or unparsable value skips the consumer entirely, so the target keeps
        // its own default.
        Boolean value = getBoolean(properties, key);
        if (value != null) {
            try {
                consumer.accept(value);
            } catch (Exception e) {
                throw new FatalBeanException("Failed to set property '" + key + "' with value '" + value + "'", e);
            }
        }
    }

    protected void applyInt(Properties properties, String key, SafeConsumer<Integer> consumer) {
        Integer value = getInt(properties, key);
        if (value != null) {
            try {
                consumer.accept(value);
            } catch (Exception e) {
                throw new FatalBeanException("Failed to set property '" + key + "' with value '" + value + "'", e);
            }
        }
    }

    protected void applyLong(Properties properties, String key, SafeConsumer<Long> consumer) {
        Long value = getLong(properties, key);
        if (value != null) {
            try {
                consumer.accept(value);
            } catch (Exception e) {
                throw new FatalBeanException("Failed to set property '" + key + "' with value '" + value + "'", e);
            }
        }
    }

    protected void applyString(Properties properties, String key, SafeConsumer<String> consumer) {
        String value = getString(properties, key);
        if (value != null) {
            try {
                consumer.accept(value);
            } catch (Exception e) {
                throw new FatalBeanException("Failed to set property '" + key + "' with value '" + value + "'", e);
            }
        }
    }

    protected void applyProperties(Properties properties, String key, SafeConsumer<Properties> consumer) {
        Properties value = getProperties(properties, key);
        if (value != null) {
            try {
                consumer.accept(value);
            } catch (Exception e) {
                throw new FatalBeanException("Failed to set property '" + key + "' with value '" + value + "'", e);
            }
        }
    }


    /**
     * Unlike java.util.function.Consumer, accept may throw checked exceptions, letting setters
     * that declare them be passed as method references.
     */
    @FunctionalInterface
    protected static interface SafeConsumer<T> {
        public void accept(T t) throws Exception;
    }
}
