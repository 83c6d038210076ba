/*
 * Supplies default Hibernate multitenancy beans when multitenancy is enabled and Hibernate plus
 * Spring's Hibernate support are on the classpath. It runs after data source and tenant
 * auto-configuration, so their beans are visible to the conditions here. It registers the default
 * tenant identifier resolver unless one exists and, when a single DataSource candidate exists, a
 * lookup-based connection provider that serves the default tenant from that DataSource.
 */
package com.cyvonia.np.tenant.hibernate;

import com.cyvonia.np.tenant.spring.config.TenantAutoConfiguration;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.hibernate.engine.jdbc.connections.spi.MultiTenantConnectionProvider;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.hibernate5.HibernateOperations;

@Configuration
@ConditionalOnProperty(name = "np.multitenancy.enabled", havingValue = "true")
@ConditionalOnClass({ Session.class, HibernateOperations.class })
@AutoConfigureAfter({ DataSourceAutoConfiguration.class, TenantAutoConfiguration.class })
public class HibernateMultiTenantAutoConfiguration {
	@Bean
	@ConditionalOnMissingBean(CurrentTenantIdentifierResolver.class)
	public CurrentTenantIdentifierResolver currentTenantIdentifierResolver() {
		return new DefaultCurrentTenantIdentifierResolver();
	}

	@Configuration
	@ConditionalOnSingleCandidate(DataSource.class)
	static class MultiTenantConnectionProviderConfiguration {

		private final DataSource dataSource;

		MultiTenantConnectionProviderConfiguration(DataSource dataSource) {
			this.dataSource = dataSource;
		}

		@Bean
		@Primary
		@ConditionalOnMissingBean(MultiTenantConnectionProvider.class)
		public LookupBasedMultiTenantConnectionProvider multiTenantConnectionProvider() {
			LookupBasedMultiTenantConnectionProvider provider = new LookupBasedMultiTenantConnectionProvider();
			// The injected DataSource serves only the default tenant; other tenant ids are
			// resolved inside the provider through its lookup.
			provider.setDefaultDataSource(dataSource);
			return provider;
		}

	}
}
