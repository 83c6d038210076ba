/*
 * Registers the system NpSql template under the name np.system.sql.NpSqlTemplate when multitenancy
 * is enabled and TenantRuntime and MultiTenancySessionFactoryProvider beans exist. Neither variant
 * reads the current tenant: each is bound to the provider's default SessionFactory. The Hibernate
 * variant needs the system HibernateTemplate and a single DataSource candidate; the JDBC variant
 * needs the system JdbcTemplate. Both share one bean name behind a missing-bean check, so at most
 * one is registered, and the class is ordered before NpSqlTemplateAutoConfiguration and
 * TenantDaoAutoConfiguration.
 */
package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.spring.NpSqlOperations;
import com.cyvonia.np.sql.spring.config.NpSqlTemplateAutoConfiguration;
import com.cyvonia.np.sql.spring.hibernate.NpSqlSingleDataSourceHibernateTemplate;
import com.cyvonia.np.sql.spring.jdbc.NpSqlJdbcTemplate;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.config.TenantAutoConfiguration;
import com.cyvonia.np.tenant.spring.config.TenantDaoAutoConfiguration;

import javax.sql.DataSource;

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
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * SystemNpSqlTemplateAutoConfiguration
 * 
 */
@Configuration
@ConditionalOnProperty(name = "np.multitenancy.enabled", havingValue = "true")
@ConditionalOnClass({ NpSqlOperations.class })
@ConditionalOnBean({ TenantRuntime.class, MultiTenancySessionFactoryProvider.class })
@AutoConfigureAfter({TenantAutoConfiguration.class, SessionFactoryProviderAutoConfiguration.class})
@AutoConfigureBefore({NpSqlTemplateAutoConfiguration.class, TenantDaoAutoConfiguration.class})
public class SystemNpSqlTemplateAutoConfiguration {

    /**
     * NpSQL Hibernate模版自动配置
     */
    @Configuration
    @ConditionalOnSingleCandidate(DataSource.class)
    @ConditionalOnClass({HibernateTemplate.class, NpSqlSingleDataSourceHibernateTemplate.class})
    static class NpSqlHibernateConfiguration {

        // No TenantRuntime is injected here, unlike the primary template, because these templates
        // never switch by tenant.
        private final MultiTenancySessionFactoryProvider sessionFactoryProvider;
        private final DataSource defaultDataSource;

        /**
         * 构造函数
         * 
         * @param sessionFactoryProvider 租户SessionFactory提供者
         * @param defaultDataSource 默认数据源
         */
        public NpSqlHibernateConfiguration(MultiTenancySessionFactoryProvider sessionFactoryProvider, DataSource defaultDataSource) {
            // The DataSource resolves unambiguously because this class is only processed under the
            // single-candidate condition.
            this.sessionFactoryProvider = sessionFactoryProvider;
            this.defaultDataSource = defaultDataSource;
        }

        /**
         * NpSQL Hibernate
         * 
         * @param hibernateTemplate Hibernate模版
         * @return NpSQL
         */
        @Bean("np.system.sql.NpSqlTemplate")
        @ConditionalOnBean(name = "np.system.hibernate.HibernateTemplate")
        @ConditionalOnMissingBean(name = "np.system.sql.NpSqlTemplate")
        public NpSqlSingleDataSourceHibernateTemplate systemTemplate(
                @Qualifier("np.system.hibernate.HibernateTemplate") HibernateTemplate hibernateTemplate) {
            // Registered only when the system HibernateTemplate exists and no bean named
            // np.system.sql.NpSqlTemplate has been defined, so a user-defined bean of that name
            // takes its place.
            NpSqlSingleDataSourceHibernateTemplate template = new NpSqlSingleDataSourceHibernateTemplate();
            // The default SessionFactory is fetched once at bean creation and fixed for the
            // template's life, so later tenant switches do not change it.
            template.setSessionFactory(sessionFactoryProvider.getDefaultSessionFactory());
            template.setHibernateTemplate(hibernateTemplate);
            // The template is tied to the single default DataSource, matching the system
            // HibernateTemplate it wraps.
            template.setDataSource(defaultDataSource);
            return template;
        }

    }

    /**
     * NpSQL JDBC模版自动配置
     */
    @Configuration
    @ConditionalOnClass({JdbcTemplate.class, NpSqlJdbcTemplate.class})
    @AutoConfigureAfter(NpSqlHibernateConfiguration.class)
    static class NpSqlJdbcConfiguration {

        // The JDBC variant needs only the provider; the data source comes through the injected
        // JdbcTemplate.
        private final MultiTenancySessionFactoryProvider sessionFactoryProvider;

        /**
         * 构造函数
         * 
         * @param sessionFactoryProvider 租户SessionFactory提供者
         */
        public NpSqlJdbcConfiguration(MultiTenancySessionFactoryProvider sessionFactoryProvider) {
            // This constructor runs whenever the class conditions pass, even if the bean method
            // below is then skipped.
            this.sessionFactoryProvider = sessionFactoryProvider;
        }

        /**
         * NpSQL JDBC
         * 
         * @param jdbcTemplate JDBC模版
         * @return NpSQL
         */
        @Bean("np.system.sql.NpSqlTemplate")
        @ConditionalOnBean(name = "np.system.jdbc.JdbcTemplate")
        @ConditionalOnMissingBean(name = "np.system.sql.NpSqlTemplate")
        public NpSqlJdbcTemplate systemTemplate(
                @Qualifier("np.system.jdbc.JdbcTemplate") JdbcOperations jdbcTemplate) {
            // Skipped when the Hibernate variant or any other bean already holds the name
            // np.system.sql.NpSqlTemplate.
            NpSqlJdbcTemplate template = new NpSqlJdbcTemplate();
            // As with the Hibernate variant, the default SessionFactory is captured once at
            // creation, so every call uses it regardless of the current tenant.
            template.setSessionFactory(sessionFactoryProvider.getDefaultSessionFactory());
            // The qualifier selects the system JdbcTemplate by name, typed as JdbcOperations.
            template.setJdbcTemplate(jdbcTemplate);
            return template;
        }

    }

}

// end of SystemNpSqlTemplateAutoConfiguration
