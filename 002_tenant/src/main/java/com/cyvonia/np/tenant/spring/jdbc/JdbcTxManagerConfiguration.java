/*
 * Registers the primary transaction manager under two names. It is a
 * MultiTenancyDataSourceTransactionManager on the auto-configured DataSource, so transactions that
 * name no manager bind connections from the current tenant's DataSource. Optional Spring Boot
 * customizers are applied to it when such a bean exists.
 */
package com.cyvonia.np.tenant.spring.jdbc;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.autoconfigure.transaction.TransactionManagerCustomizers;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;

@Configuration
@Import({DataSourceAutoConfiguration.class})
@EnableConfigurationProperties(DataSourceProperties.class)
public class JdbcTxManagerConfiguration {

	@Configuration
	static class MultiTenancyDataSourceTransactionManagerConfiguration {

		private final DataSource dataSource;
		private final TransactionManagerCustomizers transactionManagerCustomizers;

		MultiTenancyDataSourceTransactionManagerConfiguration(DataSource dataSource,
				ObjectProvider<TransactionManagerCustomizers> transactionManagerCustomizers) {
			this.dataSource = dataSource;
			// getIfAvailable yields null when no customizers bean exists; the null check in the
			// bean method relies on that.
			this.transactionManagerCustomizers = transactionManagerCustomizers.getIfAvailable();
		}

		/**
		 * The DataSource passed in is used only for the default tenant. Every other tenant's
		 * DataSource is resolved at each obtainDataSource call.
		 */
		@Bean({"np.primary.TxManager","np.primary.jdbc.TxManager"})
		@Primary
		public MultiTenancyDataSourceTransactionManager transactionManager(DataSourceProperties properties) {
			MultiTenancyDataSourceTransactionManager transactionManager =
					new MultiTenancyDataSourceTransactionManager(this.dataSource);
			if (this.transactionManagerCustomizers != null) {
				this.transactionManagerCustomizers.customize(transactionManager);
			}
			return transactionManager;
		}

	}

}
