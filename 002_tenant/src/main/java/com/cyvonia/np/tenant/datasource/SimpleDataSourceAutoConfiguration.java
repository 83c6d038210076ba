/*
 * Registers a plain, non-pooling creator when multitenancy is enabled and either the pool setting
 * is "none" or no Hikari, Druid or C3P0 creator was registered. It runs after those three
 * configurations so the missing-bean checks can see their beans.
 */
package com.cyvonia.np.tenant.datasource;

import com.cyvonia.np.tenant.datasource.c3p0.C3P0AutoConfiguration;
import com.cyvonia.np.tenant.datasource.c3p0.C3P0DataSourceCreator;
import com.cyvonia.np.tenant.datasource.druid.DruidAutoConfiguration;
import com.cyvonia.np.tenant.datasource.druid.DruidDataSourceCreator;
import com.cyvonia.np.tenant.datasource.hikari.HikariAutoConfiguration;
import com.cyvonia.np.tenant.datasource.hikari.HikariDataSourceCreator;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ConfigurationCondition;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

@Configuration
@ConditionalOnClass({DriverManagerDataSource.class, SimpleDataSourceCreator.class})
@ConditionalOnProperty(
        name = "np.multitenancy.enabled",
        havingValue = "true")
@AutoConfigureAfter({HikariAutoConfiguration.class, DruidAutoConfiguration.class, C3P0AutoConfiguration.class})
public class SimpleDataSourceAutoConfiguration {

    // Gated by the nested condition below; the bean method adds a second check, so an existing
    // DataSourceCreator of any type wins.
    @Configuration
    @Conditional(SimpleDataSourceCreatorCondition.class)
    public static class SimpleDataSourceCreatorConfiguration {
        @Bean
        @ConditionalOnMissingBean(DataSourceCreator.class)
        public DataSourceCreator defaultDataSourceCreator() {
            return new SimpleDataSourceCreator();
        }
    }


    private static class SimpleDataSourceCreatorCondition extends AnyNestedCondition {

        public SimpleDataSourceCreatorCondition() {
            // The REGISTER_BEAN phase defers evaluation until bean definitions from earlier
            // configurations are registered, which the missing-bean check depends on.
            super(ConfigurationCondition.ConfigurationPhase.REGISTER_BEAN);
        }

        @ConditionalOnProperty(name = "np.multitenancy.connectionPool.pool", havingValue = "none")
        static class NonePreferred {}

        /**
         * All three creator types must be absent for this branch to match.
         */
        @ConditionalOnMissingBean({HikariDataSourceCreator.class, DruidDataSourceCreator.class, C3P0DataSourceCreator.class})
        static class OthersUnavailable {}
    }

}
