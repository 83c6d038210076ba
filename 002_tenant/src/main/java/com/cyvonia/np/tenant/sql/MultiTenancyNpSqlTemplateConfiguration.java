/*
 * Registers the tenant-aware primary NpSql template under the bean name
 * np.primary.sql.NpSqlTemplate when np.multitenancy.enabled is "true" and both a TenantRuntime and
 * a MultiTenancySessionFactoryProvider bean exist. It is ordered after the tenant and provider
 * auto-configurations so those beans can satisfy its conditions, and before
 * NpSqlTemplateAutoConfiguration. A Hibernate-backed template is offered when the primary
 * HibernateTemplate bean exists and a single DataSource candidate is present; a JDBC-backed one
 * when the primary JdbcTemplate bean exists. Both use the same bean name guarded by a missing-bean
 * check, so at most one of them is registered.
 */
package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.spring.NpSqlOperations;
import com.cyvonia.np.sql.spring.config.NpSqlProperties;
import com.cyvonia.np.sql.spring.config.NpSqlTemplateAutoConfiguration;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.config.TenantAutoConfiguration;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * MultiTenancyNpSqlTemplateConfiguration
 * 
 */
@Configuration
@ConditionalOnProperty(name = "np.multitenancy.enabled", havingValue = "true")
@ConditionalOnClass(NpSqlOperations.class)
@ConditionalOnBean({ TenantRuntime.class, MultiTenancySessionFactoryProvider.class })
@AutoConfigureAfter({TenantAutoConfiguration.class, SessionFactoryProviderAutoConfiguration.class})
@AutoConfigureBefore(NpSqlTemplateAutoConfiguration.class)
@EnableConfigurationProperties(NpSqlProperties.class)
public class MultiTenancyNpSqlTemplateConfiguration {

    /**
     * NpSQL Hibernate模版自动配置
     */
    @Configuration
    @ConditionalOnSingleCandidate(DataSource.class)
    @ConditionalOnClass({Session.class, HibernateTemplate.class, MultiTenancyNpSqlHibernateTemplate.class})
    static class NpSqlHibernateConfiguration {

        // Captured once by constructor injection and handed to every template this class builds;
        // the single-candidate condition on this class lets the DataSource parameter resolve
        // unambiguously.
        private final TenantRuntime tenantRuntime;
        private final MultiTenancySessionFactoryProvider sessionFactoryProvider;
        private final DataSource defaultDataSource;

        // Spring injects all three arguments when it creates this configuration; the class is only
        // processed after its class and DataSource conditions pass.
        public NpSqlHibernateConfiguration(
                TenantRuntime tenantRuntime, 
                MultiTenancySessionFactoryProvider sessionFactoryProvider, 
                DataSource defaultDataSource) {
            this.tenantRuntime = tenantRuntime;
            this.sessionFactoryProvider = sessionFactoryProvider;
            this.defaultDataSource = defaultDataSource;
        }

        /**
         * NpSQL Hibernate
         * 
         * @param hibernateTemplate Hibernate模版
         * @return NpSQL
         */
        @Bean("np.primary.sql.NpSqlTemplate")
        @ConditionalOnBean(name = "np.primary.hibernate.HibernateTemplate")
        @ConditionalOnMissingBean(name = "np.primary.sql.NpSqlTemplate")
        public MultiTenancyNpSqlHibernateTemplate primaryTemplate(
                @Qualifier("np.primary.hibernate.HibernateTemplate") HibernateTemplate hibernateTemplate) {
            // Built with setters rather than a constructor, so every dependency below must be set
            // before the template is used.
            MultiTenancyNpSqlHibernateTemplate template = new MultiTenancyNpSqlHibernateTemplate();
            // The runtime supplies the current tenant per call, which is what makes this template
            // tenant-aware.
            template.setTenantRuntime(tenantRuntime);
            template.setSessionFactoryProvider(sessionFactoryProvider);
            template.setDefaultDataSource(defaultDataSource);
            // Only the primary HibernateTemplate named in the qualifier is used, even if other
            // HibernateTemplate beans exist.
            template.setHibernateTemplate(hibernateTemplate);
            return template;
        }

    }

    /**
     * NpSQL JDBC模版自动配置
     */
    @Configuration
    @ConditionalOnClass({JdbcTemplate.class, MultiTenancyNpSqlJdbcTemplate.class})
    @AutoConfigureAfter(NpSqlHibernateConfiguration.class)
    static class NpSqlJdbcConfiguration {

        // Same three dependencies as the Hibernate variant; this class has no single-candidate
        // condition, so constructor injection needs one resolvable DataSource bean or context
        // startup fails.
        private final TenantRuntime tenantRuntime;
        private final MultiTenancySessionFactoryProvider sessionFactoryProvider;
        private final DataSource defaultDataSource;

        // Runs for any context where JdbcTemplate and MultiTenancyNpSqlJdbcTemplate are on the
        // classpath, independent of the Hibernate variant's conditions.
        public NpSqlJdbcConfiguration(
                TenantRuntime tenantRuntime, 
                MultiTenancySessionFactoryProvider sessionFactoryProvider, 
                DataSource defaultDataSource) {
            this.tenantRuntime = tenantRuntime;
            this.sessionFactoryProvider = sessionFactoryProvider;
            this.defaultDataSource = defaultDataSource;
        }

        /**
         * NpSQL JDBC
         * 
         * @param jdbcTemplate JDBC模版
         * @return NpSQL 
         */
        @Bean("np.primary.sql.NpSqlTemplate")
        @ConditionalOnBean(name = "np.primary.jdbc.JdbcTemplate")
        @ConditionalOnMissingBean(name = "np.primary.sql.NpSqlTemplate")
        public MultiTenancyNpSqlJdbcTemplate primaryTemplate(
                @Qualifier("np.primary.jdbc.JdbcTemplate") JdbcOperations jdbcTemplate) {
            // Registered only if no bean named np.primary.sql.NpSqlTemplate exists yet, so when
            // the Hibernate template was already registered this method is skipped.
            MultiTenancyNpSqlJdbcTemplate template = new MultiTenancyNpSqlJdbcTemplate();
            template.setTenantRuntime(tenantRuntime);
            template.setSessionFactoryProvider(sessionFactoryProvider);
            template.setDefaultDataSource(defaultDataSource);
            // The qualifier selects the primary JdbcTemplate by name; it is accepted as
            // JdbcOperations, so any bean of that name implementing that interface fits.
            template.setJdbcTemplate(jdbcTemplate);
            return template;
        }

    }

}

// end of MultiTenancyNpSqlTemplateConfiguration
