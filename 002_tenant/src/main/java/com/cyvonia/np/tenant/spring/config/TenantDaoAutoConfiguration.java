/*
 * Chooses which implementations of TenantDao and TenantJdbcDataSourceDao to register when
 * multitenancy is enabled. The choice depends on which system template bean exists
 * (np.system.sql.NpSqlTemplate, np.system.hibernate.HibernateTemplate or
 * np.system.jdbc.JdbcTemplate), and each choice also needs its library on the classpath. It runs
 * after DataSourceAutoConfiguration because a class-level ConditionalOnBean only sees bean
 * definitions registered before it is evaluated, so the template beans must already be defined.
 */
package com.cyvonia.np.tenant.spring.config;

import com.cyvonia.np.sql.spring.NpSqlOperations;
import com.cyvonia.np.tenant.spring.TenantConstants;
import com.cyvonia.np.tenant.spring.TenantDao;
import com.cyvonia.np.tenant.spring.TenantJdbcDataSourceDao;
import com.cyvonia.np.tenant.spring.internal.dao.HibernateTenantDao;
import com.cyvonia.np.tenant.spring.internal.dao.HibernateTenantJdbcDataSourceDao;
import com.cyvonia.np.tenant.spring.internal.dao.JdbcTenantDao;
import com.cyvonia.np.tenant.spring.internal.dao.JdbcTenantJdbcDataSourceDao;
import com.cyvonia.np.tenant.spring.internal.dao.NpSqlTenantDao;
import com.cyvonia.np.tenant.spring.internal.dao.NpSqlTenantJdbcDataSourceDao;

import org.hibernate.Session;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.orm.hibernate5.HibernateOperations;

/**
 * 租户DAO自动装配
 * 
 */
@Configuration
@ConditionalOnProperty(name = TenantConstants.PROP_TENANT_ENABLED, havingValue = "true")
@AutoConfigureAfter({ DataSourceAutoConfiguration.class })
public class TenantDaoAutoConfiguration {

    // The groups are declared in priority order: NpSql, then Hibernate, then JDBC. The first group
    // whose system template bean exists supplies the DAOs, and later groups back off through
    // ConditionalOnMissingBean. Each bean is checked on its own, so a user-defined TenantDao still
    // lets a group supply the other DAO. Member classes are processed in @Order order.
    @Configuration
    @Order(1)
    @ConditionalOnClass({ com.cyvonia.np.sql.Session.class, NpSqlOperations.class })
    @ConditionalOnBean(name = TenantConstants.BEAN_SYSTEM_NPSQL_TEMPLATE)
    static class NpSqlImplements {
        // Example: if both np.system.sql.NpSqlTemplate and np.system.hibernate.HibernateTemplate
        // are defined, this method registers NpSqlTenantDao. The Hibernate group's tenantDao then
        // finds an existing TenantDao and is skipped.
        @Bean
        @ConditionalOnMissingBean(TenantDao.class)
        public TenantDao tenantDao() {
            return new NpSqlTenantDao();
        }

        @Bean
        @ConditionalOnMissingBean(TenantJdbcDataSourceDao.class)
        public TenantJdbcDataSourceDao tenantJdbcDataSourceDao() {
            return new NpSqlTenantJdbcDataSourceDao();
        }
    }

    // Session here is org.hibernate.Session. The NpSql group spells out com.cyvonia.np.sql.Session
    // to avoid the name clash.
    @Configuration
    @ConditionalOnClass({ Session.class, HibernateOperations.class })
    @ConditionalOnBean(name = TenantConstants.BEAN_SYSTEM_HIBERNATE_TEMPLATE)
    @AutoConfigureAfter({ NpSqlImplements.class })
    @Order(2)
    static class HibernateImplements {
        // Besides the named template bean, this needs both org.hibernate.Session and Spring's
        // hibernate5 HibernateOperations on the classpath. If only JdbcTemplate is defined, this
        // group is skipped and the JDBC group supplies both DAOs.
        @Bean
        @ConditionalOnMissingBean(TenantDao.class)
        public TenantDao tenantDao() {
            return new HibernateTenantDao();
        }

        @Bean
        @ConditionalOnMissingBean(TenantJdbcDataSourceDao.class)
        public TenantJdbcDataSourceDao tenantJdbcDataSourceDao() {
            return new HibernateTenantJdbcDataSourceDao();
        }
    }

    // The last fallback, needing only Spring JDBC and np.system.jdbc.JdbcTemplate. If none of the
    // three template beans exists, no group applies and neither DAO is registered here.
    @Configuration
    @ConditionalOnClass(JdbcOperations.class)
    @ConditionalOnBean(name = TenantConstants.BEAN_SYSTEM_JDBC_TEMPLATE)
    @AutoConfigureAfter({ HibernateImplements.class, NpSqlImplements.class })
    @Order(3)
    static class JdbcSqlImplements {
        @Bean
        @ConditionalOnMissingBean(TenantDao.class)
        public TenantDao tenantDao() {
            return new JdbcTenantDao();
        }

        @Bean
        @ConditionalOnMissingBean(TenantJdbcDataSourceDao.class)
        public TenantJdbcDataSourceDao tenantJdbcDataSourceDao() {
            return new JdbcTenantJdbcDataSourceDao();
        }
    }

}
