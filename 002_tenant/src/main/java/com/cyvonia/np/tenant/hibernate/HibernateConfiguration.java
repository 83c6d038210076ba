/*
 * Builds the primary, tenant-aware Hibernate stack: a session factory wired to the tenant resolver
 * and the multi-tenant connection provider, plus a HibernateTemplate and a transaction manager
 * bound to that factory by qualifier. All three beans are @Primary, so unqualified injection picks
 * them over the np.system beans. Settings come from HibernateProperties, enabled for binding here.
 * The template and transaction-manager configurations each import the session factory
 * configuration, so either one brings in the factory it depends on.
 */
package com.cyvonia.np.tenant.hibernate;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.SessionFactory;
import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.hibernate.engine.jdbc.connections.spi.MultiTenantConnectionProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.core.io.Resource;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

@Configuration
@EnableConfigurationProperties(HibernateProperties.class)
public class HibernateConfiguration {

	@Configuration
	static class SessionFactoryConfiguration extends ApplicationObjectSupport {

		private final HibernateProperties properties;

		SessionFactoryConfiguration(HibernateProperties properties) {
			this.properties = properties;
		}

		/**
		 * No data source is set on this factory; it gets connections through the multi-tenant
		 * connection provider, by tenant id.
		 */
		@Bean("np.primary.hibernate.SessionFactory")
		@Primary
		public LocalSessionFactoryBean sessionFactoryBean(CurrentTenantIdentifierResolver currentTenantIdentifierResolver,
				MultiTenantConnectionProvider multiTenantConnectionProvider) throws Exception {
			LocalSessionFactoryBean factoryBean = new LocalSessionFactoryBean();
			factoryBean.setCurrentTenantIdentifierResolver(currentTenantIdentifierResolver);
			factoryBean.setMultiTenantConnectionProvider(multiTenantConnectionProvider);
			// Mapping locations are set only when at least one pattern is configured; a null or
			// empty array leaves them untouched.
			if (properties.getMappingLocations() != null && properties.getMappingLocations().length > 0) {
				// Each entry is a resource pattern resolved through the application context, so
				// one wildcard entry can yield many files. Collecting into a set means a file
				// matched by two patterns is added once, though the original order is not kept.
				Set<Resource> mappingLocations = new HashSet<>();
				for (String mappingLocation : properties.getMappingLocations()) {
					Resource[] resources = getApplicationContext().getResources(mappingLocation);
					Collections.addAll(mappingLocations, resources);
				}
				factoryBean.setMappingLocations(mappingLocations.toArray(new Resource[mappingLocations.size()]));
			}
			factoryBean.setPackagesToScan(properties.getPackagesToScan());
			factoryBean.setHibernateProperties(properties.getProperties());
			return factoryBean;
		}

	}

	@Configuration
	@Import(SessionFactoryConfiguration.class)
	static class HibernateTemplateConfiguration {

		@Bean("np.primary.hibernate.HibernateTemplate")
		@Primary
		public HibernateTemplate hibernateTemplate(@Qualifier("np.primary.hibernate.SessionFactory") SessionFactory sessionFactory) {
			HibernateTemplate template = new HibernateTemplate();
			template.setSessionFactory(sessionFactory);
			return template;
		}

	}

	@Configuration
	@Import(SessionFactoryConfiguration.class)
	static class TransactionManagerConfiguration {

		@Bean({ "np.primary.TxManager", "np.primary.hibernate.TxManager" })
		@Primary
		public HibernateTransactionManager hibernateTransactionManager(
				@Qualifier("np.primary.hibernate.SessionFactory") SessionFactory sessionFactory) {
			return new HibernateTransactionManager(sessionFactory);
		}

	}

}
