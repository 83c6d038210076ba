/*
 * Registers a Hikari-backed DataSourceCreator bean when multitenancy is enabled, the Hikari
 * classes are on the classpath, and np.multitenancy.connectionPool.pool is either hikari or
 * absent.
 */
package com.cyvonia.np.tenant.datasource.hikari;

import com.cyvonia.np.tenant.datasource.DataSourceCreator;
import com.zaxxer.hikari.HikariDataSource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({ HikariDataSource.class, HikariDataSourceCreator.class })
@ConditionalOnProperty(name = "np.multitenancy.enabled", havingValue = "true")
public class HikariAutoConfiguration {

	@Configuration
	@ConditionalOnProperty(name = "np.multitenancy.connectionPool.pool", havingValue = "hikari", matchIfMissing = true)
	public static class HikariDataSourceCreatorConfiguration {
		/**
		 * The creator is registered only when no other DataSourceCreator bean exists, so an
		 * application-defined creator takes its place.
		 */
		@Bean
		@ConditionalOnMissingBean(DataSourceCreator.class)
		public HikariDataSourceCreator hikariDataSourceCreator() {
			return new HikariDataSourceCreator();
		}
	}

}
