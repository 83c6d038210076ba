/*
 * Registers a C3P0DataSourceCreator when multitenancy is enabled, c3p0 classes are present and no
 * other DataSourceCreator exists. It is chosen either when the pool setting is "c3p0" or when the
 * setting is blank and no Hikari or Druid creator was registered. Ordering after Druid lets that
 * check see Druid's bean.
 */
package com.cyvonia.np.tenant.datasource.c3p0;

import com.cyvonia.np.tenant.datasource.DataSourceCreator;
import com.cyvonia.np.tenant.datasource.druid.DruidAutoConfiguration;
import com.cyvonia.np.tenant.datasource.druid.DruidDataSourceCreator;
import com.cyvonia.np.tenant.datasource.hikari.HikariDataSourceCreator;
import com.mchange.v2.c3p0.PooledDataSource;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ConfigurationCondition;

@Configuration
@ConditionalOnClass({PooledDataSource.class, C3P0DataSourceCreator.class})
@ConditionalOnProperty(
                       name = "np.multitenancy.enabled",
                       havingValue = "true")
@AutoConfigureAfter({DruidAutoConfiguration.class})
public class C3P0AutoConfiguration {

    @Configuration
    @Conditional(C3P0DataSourceCreatorCondition.class)
    public static class C3P0DataSourceCreatorConfiguration {
        /**
         * Even when pool=c3p0, an already registered DataSourceCreator of any kind suppresses this
         * bean.
         */
        @Bean
        @ConditionalOnMissingBean(DataSourceCreator.class)
        public C3P0DataSourceCreator c3p0DataSourceCreator() {
            return new C3P0DataSourceCreator();
        }
    }


    // Passes when either nested class matches; example: pool unset with a Druid creator present
    // fails both, so no c3p0 creator is registered.
    private static class C3P0DataSourceCreatorCondition extends AnyNestedCondition {

        public C3P0DataSourceCreatorCondition() {
            // Evaluated at bean registration so the missing-bean checks see creators defined
            // earlier.
            super(ConfigurationCondition.ConfigurationPhase.REGISTER_BEAN);
        }

        /**
         * Explicit selection; matches regardless of which other creators exist, subject to the
         * bean method's own check.
         */
        @ConditionalOnProperty(name = "np.multitenancy.connectionPool.pool", havingValue = "c3p0")
        static class C3P0Preferred {
        }

        /**
         * Both annotations must pass: the environment's pool setting must be unset or empty, and no
         * Hikari or Druid creator may exist.
         */
        @ConditionalOnExpression("#{(environment['np.multitenancy.connectionPool.pool'] ?: '') == ''}")
        @ConditionalOnMissingBean({HikariDataSourceCreator.class, DruidDataSourceCreator.class})
        static class PreferredNothingAndOthersUnavailable {
        }
    }

}
