/*
 * Builds a second, tenant-free Hibernate stack on the application's DataSource: a session factory,
 * a HibernateTemplate and a transaction manager, all under np.system names. It imports
 * DataSourceAutoConfiguration so that a DataSource bean is available to inject, and it reads its
 * settings from SystemHibernateProperties. None of these beans is @Primary, so callers select them
 * by qualifier. Each one is skipped when a bean of the checked name already exists.
 */
package com.cyvonia.np.tenant.hibernate;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.core.io.Resource;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

@Configuration
@Import(DataSourceAutoConfiguration.class)
@EnableConfigurationProperties(SystemHibernateProperties.class)
public class SystemHibernateConfiguration {

	@Configuration
	static class SessionFactoryConfiguration extends ApplicationObjectSupport {

		private final DataSource dataSource;
		private final SystemHibernateProperties properties;

		/**
		 * Injecting the DataSource by type needs one candidate, or one marked primary among
		 * several.
		 */
		SessionFactoryConfiguration(DataSource dataSource, SystemHibernateProperties properties) {
			this.dataSource = dataSource;
			this.properties = properties;
		}

		@Bean("np.system.hibernate.SessionFactory")
		@ConditionalOnMissingBean(name = "np.system.hibernate.SessionFactory")
		public LocalSessionFactoryBean sessionFactoryBean() throws Exception {
			LocalSessionFactoryBean factoryBean = new LocalSessionFactoryBean();
			// This factory uses one fixed DataSource and sets no tenant resolver or connection
			// provider, so every session draws from the same pool.
			factoryBean.setDataSource(dataSource);
			// With the defaults from SystemHibernateProperties, both classpath* patterns are
			// resolved and merged into one set, and a file matched by both appears once.
			if (properties.getMappingLocations() != null && properties.getMappingLocations().length > 0) {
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

		@Bean("np.system.hibernate.HibernateTemplate")
		@ConditionalOnMissingBean(name = "np.system.hibernate.HibernateTemplate")
		public HibernateTemplate hibernateTemplate(@Qualifier("np.system.hibernate.SessionFactory") SessionFactory sessionFactory) {
			HibernateTemplate template = new HibernateTemplate();
			template.setSessionFactory(sessionFactory);
			return template;
		}

	}

	@Configuration
	@Import(SessionFactoryConfiguration.class)
	static class TransactionManagerConfiguration {

		@Bean({ "np.system.TxManager", "np.system.hibernate.TxManager" })
		@ConditionalOnMissingBean(name = "np.system.hibernate.TxManager")
		public HibernateTransactionManager hibernateTransactionManager(
				@Qualifier("np.system.hibernate.SessionFactory") SessionFactory sessionFactory) {
			return new HibernateTransactionManager(sessionFactory);
		}

	}

}
