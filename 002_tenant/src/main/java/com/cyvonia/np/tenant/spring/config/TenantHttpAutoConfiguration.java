/*
 * Registers a DefaultHttpSessionTenantResolver as the CurrentTenantResolver when multitenancy is
 * enabled and both the servlet HttpSession API and Spring's RequestContextHolder are on the
 * classpath.
 */
package com.cyvonia.np.tenant.spring.config;

import com.cyvonia.np.tenant.spring.CurrentTenantResolver;
import com.cyvonia.np.tenant.spring.TenantConstants;
import com.cyvonia.np.tenant.spring.web.DefaultHttpSessionTenantResolver;

import javax.servlet.http.HttpSession;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 租户WEB端http相关自动化配置类
 * 
 */
@Configuration
@ConditionalOnProperty(name = TenantConstants.PROP_TENANT_ENABLED, havingValue = "true")
@ConditionalOnClass({ HttpSession.class, RequestContextHolder.class })
public class TenantHttpAutoConfiguration {

    // Backs off when any CurrentTenantResolver bean already exists; because the return type is the
    // interface, the condition and the registered bean type match.
    @Bean
    @ConditionalOnMissingBean(CurrentTenantResolver.class)
    public CurrentTenantResolver currentTenantResolver() {
        return new DefaultHttpSessionTenantResolver();
    }

}
