/*
 * Supplies a default MultiTenancySessionFactoryProvider when multitenancy is enabled by
 * np.multitenancy.enabled set to "true". It runs after TenantAutoConfiguration so a TenantService
 * bean from there can satisfy the bean condition, and it backs off when any provider bean is
 * already defined. The template configurations in this package depend on the provider it
 * registers.
 */
package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.SessionFactory;
import com.cyvonia.np.tenant.spring.TenantService;
import com.cyvonia.np.tenant.spring.config.TenantAutoConfiguration;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * SessionFactoryProviderAutoConfiguration
 * 
 */
@Configuration
@ConditionalOnProperty(name = "np.multitenancy.enabled", havingValue = "true")
@ConditionalOnClass({ SessionFactory.class, MultiTenancySessionFactoryProvider.class })
@EnableConfigurationProperties(SqlSessionFactoryProperties.class)
@AutoConfigureAfter({TenantAutoConfiguration.class})
public class SessionFactoryProviderAutoConfiguration {

    /**
     * 配置通用租户SessionFactory提供者
     */
    @Configuration
    static class CommonSessionFactoryProviderConfiguration {

        /**
         * 默认租户多租户Session工厂提供者
         * 
         * @return 默认租户多租户Session工厂提供者
         */
        @Bean
        @ConditionalOnBean(TenantService.class)
        @ConditionalOnMissingBean(MultiTenancySessionFactoryProvider.class)
        public MultiTenancySessionFactoryProvider commonSessionFactoryProvider() {
            // Created only when a TenantService bean exists and no other provider is present; a
            // user-defined provider bean replaces this one.
            return new CommonMultiTenancySessionFactoryProvider();
        }

    }

}

// end of SessionFactoryProviderAutoConfiguration
