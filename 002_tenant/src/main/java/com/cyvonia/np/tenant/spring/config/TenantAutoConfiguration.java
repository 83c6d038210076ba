/*
 * Registers the core multitenancy beans when np.multitenancy.enabled is true: a TenantServiceImpl,
 * a TenantRuntimeImpl and a DefaultTenantDataSourceLookup. Each is created only if no bean of its
 * interface type exists yet. All three are built with no-argument constructors, so none of their
 * dependencies are passed in here.
 */
package com.cyvonia.np.tenant.spring.config;

import com.cyvonia.np.tenant.spring.TenantConstants;
import com.cyvonia.np.tenant.spring.TenantDataSourceLookup;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.TenantService;
import com.cyvonia.np.tenant.spring.internal.TenantRuntimeImpl;
import com.cyvonia.np.tenant.spring.internal.TenantServiceImpl;
import com.cyvonia.np.tenant.spring.support.DefaultTenantDataSourceLookup;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.dao.annotation.PersistenceExceptionTranslationPostProcessor;

/**
 * 多租户自动化配置类
 * 
 */
@Configuration
@ConditionalOnProperty(name = TenantConstants.PROP_TENANT_ENABLED, havingValue = "true")
@EnableConfigurationProperties(MultitenancyProperties.class)
public class TenantAutoConfiguration {

    /**
     * The return type is the implementation class while the condition checks the interface, so any
     * TenantService bean suppresses this one.
     */
    @Bean
    @ConditionalOnMissingBean(TenantService.class)
    public TenantServiceImpl tenantService() {
        return new TenantServiceImpl();
    }

    @Bean
    @ConditionalOnMissingBean(TenantRuntime.class)
    public TenantRuntimeImpl tenantRuntime() {
        return new TenantRuntimeImpl();
    }

    /**
     * Primary makes this lookup the one injected when another TenantDataSourceLookup bean is also
     * registered.
     */
    @Bean
    @Primary
    @ConditionalOnMissingBean(TenantDataSourceLookup.class)
    public DefaultTenantDataSourceLookup tenantDataSourceLookup() {
        return new DefaultTenantDataSourceLookup();
    }

    /**
     * 注册持久化异常转换处理
     */
    @Configuration
    @ConditionalOnClass(PersistenceExceptionTranslationPostProcessor.class)
    static class PersistenceExceptionTranslationPostProcessorConfiguration {

        /**
         * Registered only when Spring's persistence exception translation is on the classpath and
         * no such post-processor exists yet. It converts exceptions thrown by beans annotated with
         * Repository into Spring's DataAccessException hierarchy.
         */
        @Bean
        @Primary
        @ConditionalOnMissingBean(PersistenceExceptionTranslationPostProcessor.class)
        public PersistenceExceptionTranslationPostProcessor persistenceExceptionTranslationPostProcessor() {
            return new PersistenceExceptionTranslationPostProcessor();
        }
    }
}
