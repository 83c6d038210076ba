package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.spring.hibernate.NpSqlSingleDataSourceHibernateTemplate;
import com.cyvonia.np.tenant.hibernate.SystemHibernateConfiguration;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * NPSQL Hibernate模版配置
 * 
 */
@Configuration
@Import(SystemHibernateConfiguration.class)
public class SystemNpSqlHibernateTemplateConfiguration {

    /**
     * NpSQL Hibernate配置
     */
    @Configuration
    static class NpSqlHibernateConfiguration {

        private final MultiTenancySessionFactoryProvider sessionFactoryProvider;
        private final DataSource defaultDataSource;

        /**
         * 构造函数
         * 
         * @param sessionFactoryProvider 租户SessionFactory提供者
         * @param defaultDataSource 默认数据源
         */
        public NpSqlHibernateConfiguration(
                MultiTenancySessionFactoryProvider sessionFactoryProvider, 
                DataSource defaultDataSource) {
            // This configuration has no conditions, so once it is loaded, a missing provider or
            // single DataSource stops context startup.
            this.sessionFactoryProvider = sessionFactoryProvider;
            this.defaultDataSource = defaultDataSource;
        }

        /**
         * NpSQL Hibernate模版
         * 
         * @param hibernateTemplate Hibernate模版
         * @return NpSQL Hibernate模版
         */
        @Bean("np.system.sql.NpSqlTemplate")
        public NpSqlSingleDataSourceHibernateTemplate multiTenancyNpSqlHibernateTemplate(
                @Qualifier("np.system.hibernate.HibernateTemplate") HibernateTemplate hibernateTemplate) {
            // This registers np.system.sql.NpSqlTemplate unconditionally. The same name is
            // registered by SystemNpSqlTemplateAutoConfiguration only when missing, and user
            // configuration is processed before auto-configuration, so this template takes
            // precedence there. Like that one it ignores the current tenant: the registry is read
            // through the default session factory on the system DataSource.
            NpSqlSingleDataSourceHibernateTemplate template = new NpSqlSingleDataSourceHibernateTemplate();
            template.setSessionFactory(sessionFactoryProvider.getDefaultSessionFactory());
            template.setHibernateTemplate(hibernateTemplate);
            template.setDataSource(defaultDataSource);
            return template;
        }

    }

}

// end of SystemNpSqlHibernateTemplateConfiguration
