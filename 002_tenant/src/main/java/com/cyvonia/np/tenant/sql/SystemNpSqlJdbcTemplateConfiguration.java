package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.tenant.spring.TenantRuntime;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcOperations;

/**
 * NPSQL JDBC模版配置
 * 
 */
@Configuration
public class SystemNpSqlJdbcTemplateConfiguration {

    /**
     * NpSQL JDBC配置
     */
    @Configuration
    static class NpSqlJdbcConfiguration {

        private final TenantRuntime tenantRuntime;
        private final MultiTenancySessionFactoryProvider sessionFactoryProvider;
        private final DataSource defaultDataSource;

        /**
         * 构造函数
         * 
         * @param tenantRuntime 租户运行时
         * @param sessionFactoryProvider 租户SessionFactory提供者
         * @param defaultDataSource 默认数据源
         */
        public NpSqlJdbcConfiguration(
                TenantRuntime tenantRuntime, 
                MultiTenancySessionFactoryProvider sessionFactoryProvider, 
                DataSource defaultDataSource) {
            // There are no conditions here either, so every dependency must be present when this
            // configuration is loaded.
            this.tenantRuntime = tenantRuntime;
            this.sessionFactoryProvider = sessionFactoryProvider;
            this.defaultDataSource = defaultDataSource;
        }

        /**
         * NpSQL JDBC模版
         * @param jdbcTemplate JDBC模版
         * @return NpSQL JDBC模版
         */
        @Bean("np.system.sql.NpSqlTemplate")
        public MultiTenancyNpSqlJdbcTemplate multiTenancyNpSqlJdbcTemplate(
                @Qualifier("np.system.jdbc.JdbcTemplate") JdbcOperations jdbcTemplate) {
            // This uses the same bean name as the Hibernate system template and the
            // auto-configured JDBC one. Unlike the auto-configured one, this template picks its
            // session factory per call from the current tenant.
            MultiTenancyNpSqlJdbcTemplate template = new MultiTenancyNpSqlJdbcTemplate();
            template.setTenantRuntime(tenantRuntime);
            template.setSessionFactoryProvider(sessionFactoryProvider);
            template.setDefaultDataSource(defaultDataSource);
            template.setJdbcTemplate(jdbcTemplate);
            return template;
        }

    }

}

// end of SystemNpSqlJdbcTemplateConfiguration
