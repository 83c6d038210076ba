package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.spring.jdbc.NpSqlJdbcTemplate;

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

        private final MultiTenancySessionFactoryProvider sessionFactoryProvider;

        /**
         * 构造函数
         * 
         * @param sessionFactoryProvider 租户SessionFactory提供者
         */
        public NpSqlJdbcConfiguration(MultiTenancySessionFactoryProvider sessionFactoryProvider) {
            // There are no conditions here either, so every dependency must be present when this
            // configuration is loaded.
            this.sessionFactoryProvider = sessionFactoryProvider;
        }

        /**
         * NpSQL JDBC模版
         * @param jdbcTemplate JDBC模版
         * @return NpSQL JDBC模版
         */
        @Bean("np.system.sql.NpSqlTemplate")
        public NpSqlJdbcTemplate multiTenancyNpSqlJdbcTemplate(
                @Qualifier("np.system.jdbc.JdbcTemplate") JdbcOperations jdbcTemplate) {
            // This uses the same bean name as the Hibernate system template and the
            // auto-configured JDBC one. Like them, it ignores the current tenant and always uses
            // the default session factory.
            NpSqlJdbcTemplate template = new NpSqlJdbcTemplate();
            template.setSessionFactory(sessionFactoryProvider.getDefaultSessionFactory());
            template.setJdbcTemplate(jdbcTemplate);
            return template;
        }

    }

}

// end of SystemNpSqlJdbcTemplateConfiguration
