/*
 * Supplies a NoneTenancyTenantRuntime when np.multitenancy.enabled is false or unset, the
 * complement of TenantAutoConfiguration's "true" condition. A value such as "yes" activates
 * neither class.
 */
package com.cyvonia.np.tenant.spring.config;

import com.cyvonia.np.tenant.spring.TenantConstants;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.internal.NoneTenancyTenantRuntime;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 非多租户自动化配置类
 * 
 */
@Configuration
@ConditionalOnProperty(name = TenantConstants.PROP_TENANT_ENABLED, havingValue = "false", matchIfMissing = true)
@EnableConfigurationProperties(MultitenancyProperties.class)
public class NoneTenancyAutoConfiguration {

    /**
     * Skipped whenever any TenantRuntime bean already exists, so a runtime the application defines
     * takes precedence.
     */
    @Bean
    @ConditionalOnMissingBean(TenantRuntime.class)
    public NoneTenancyTenantRuntime tenantRuntime() {
        return new NoneTenancyTenantRuntime();
    }
}
