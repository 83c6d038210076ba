/*
 * Spring Boot auto-configuration that registers the primary multi-tenant NpSql template bean. It
 * is active only when np.multitenancy.enabled is "true", NpSqlOperations is on the classpath, and
 * both a TenantRuntime and a MultiTenancySessionFactoryProvider bean exist. It runs after the
 * tenant and session-factory-provider configurations and before the plain NpSql template
 * auto-configuration. Two nested configurations can supply the bean np.primary.sql.NpSqlTemplate:
 * a Hibernate variant needing a single DataSource candidate and the named HibernateTemplate, and a
 * JDBC variant needing the named JdbcTemplate. Each bean method backs off when that name already
 * exists.
 */
package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.spring.NpSqlOperations;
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
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * Create NpSql template bean automatically on {@link TenantRuntime} and {@link MultiTenancySessionFactoryProvider}
 * available
 *
 */
@Configuration
@ConditionalOnProperty(name = "np.multitenancy.enabled", havingValue = "true")
@ConditionalOnClass(NpSqlOperations.class)
@ConditionalOnBean({TenantRuntime.class, MultiTenancySessionFactoryProvider.class})
@AutoConfigureAfter({TenantAutoConfiguration.class, SessionFactoryProviderAutoConfiguration.class})
@AutoConfigureBefore(NpSqlTemplateAutoConfiguration.class)
public class MultiTenancyNpSqlTemplateAutoConfiguration {
    /**
     * Create NpSql template bean with Hibernate support
     */
    @Configuration
    @ConditionalOnSingleCandidate(DataSource.class)
    @ConditionalOnClass({Session.class, HibernateTemplate.class, MultiTenancyNpSqlHibernateTemplate.class})
    static class NpSqlHibernateConfiguration {

        // These collaborators arrive by constructor injection. The DataSource is the single
        // candidate required by the ConditionalOnSingleCandidate above, and it becomes the
        // template's default DataSource.
        private final TenantRuntime tenantRuntime;
        private final MultiTenancySessionFactoryProvider sessionFactoryProvider;
        private final DataSource defaultDataSource;

        public NpSqlHibernateConfiguration(TenantRuntime tenantRuntime,
                                           MultiTenancySessionFactoryProvider sessionFactoryProvider,
                                           DataSource defaultDataSource) {
            this.tenantRuntime = tenantRuntime;
            this.sessionFactoryProvider = sessionFactoryProvider;
            this.defaultDataSource = defaultDataSource;
        }

        // @Primary makes this bean win when the template type has several candidates. The
        // missing-bean check on the same name lets an application-defined bean of that name take
        // precedence and stops the JDBC variant from registering a second one.
        @Bean("np.primary.sql.NpSqlTemplate")
        @Primary
        @ConditionalOnBean(name = "np.primary.hibernate.HibernateTemplate")
        @ConditionalOnMissingBean(name = "np.primary.sql.NpSqlTemplate")
        public MultiTenancyNpSqlHibernateTemplate primaryTemplate(
                @Qualifier("np.primary.hibernate.HibernateTemplate") HibernateTemplate hibernateTemplate) {
            // Every collaborator is set before the template is returned. execute uses the
            // HibernateTemplate, while currentDataSource uses the runtime for tenants and the
            // default DataSource for the default tenant.
            MultiTenancyNpSqlHibernateTemplate template = new MultiTenancyNpSqlHibernateTemplate();
            template.setTenantRuntime(tenantRuntime);
            template.setSessionFactoryProvider(sessionFactoryProvider);
            template.setDefaultDataSource(defaultDataSource);
            template.setHibernateTemplate(hibernateTemplate);
            return template;
        }

    }

    /**
     * Create NpSql template bean with JdbcTemplate support
     */
    @Configuration
    @ConditionalOnClass({JdbcTemplate.class, MultiTenancyNpSqlJdbcTemplate.class})
    @AutoConfigureAfter(NpSqlHibernateConfiguration.class)
    static class NpSqlJdbcConfiguration {

        private final TenantRuntime tenantRuntime;
        private final MultiTenancySessionFactoryProvider sessionFactoryProvider;
        // This configuration has no single-candidate condition on DataSource. Constructor
        // injection therefore resolves it by type, which needs one unique or primary DataSource
        // bean.
        private final DataSource defaultDataSource;

        public NpSqlJdbcConfiguration(TenantRuntime tenantRuntime,
                                      MultiTenancySessionFactoryProvider sessionFactoryProvider,
                                      DataSource defaultDataSource) {
            this.tenantRuntime = tenantRuntime;
            this.sessionFactoryProvider = sessionFactoryProvider;
            this.defaultDataSource = defaultDataSource;
        }

        // Same bean name as the Hibernate variant. The missing-bean condition means only one of
        // the two templates is registered under it in a context.
        @Bean("np.primary.sql.NpSqlTemplate")
        @Primary
        @ConditionalOnBean(name = "np.primary.jdbc.JdbcTemplate")
        @ConditionalOnMissingBean(name = "np.primary.sql.NpSqlTemplate")
        public MultiTenancyNpSqlJdbcTemplate primaryTemplate(
                @Qualifier("np.primary.jdbc.JdbcTemplate") JdbcOperations jdbcTemplate) {
            MultiTenancyNpSqlJdbcTemplate template = new MultiTenancyNpSqlJdbcTemplate();
            template.setTenantRuntime(tenantRuntime);
            template.setSessionFactoryProvider(sessionFactoryProvider);
            template.setDefaultDataSource(defaultDataSource);
            // When this JdbcOperations is a JdbcAccessor, it also supplies the default tenant's
            // DataSource, taking precedence over defaultDataSource.
            template.setJdbcTemplate(jdbcTemplate);
            return template;
        }

    }

}
