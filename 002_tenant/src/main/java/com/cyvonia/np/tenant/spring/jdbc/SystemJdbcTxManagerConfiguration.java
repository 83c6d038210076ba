/*
 * Registers a second, non-primary transaction manager named np.system.TxManager and
 * np.system.jdbc.TxManager. It is a plain DataSourceTransactionManager fixed to the
 * auto-configured DataSource, so work that names it stays on that DataSource whatever the current
 * tenant is.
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
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

@Configuration
@Import({DataSourceAutoConfiguration.class})
@EnableConfigurationProperties(DataSourceProperties.class)
public class SystemJdbcTxManagerConfiguration {

	@Configuration
	static class DataSourceTxManagerConfiguration {

		private final DataSource dataSource;
		private final TransactionManagerCustomizers transactionManagerCustomizers;

		DataSourceTxManagerConfiguration(DataSource dataSource,
				ObjectProvider<TransactionManagerCustomizers> transactionManagerCustomizers) {
			this.dataSource = dataSource;
			// Null when no customizers bean exists; the bean method then skips customizing.
			this.transactionManagerCustomizers = transactionManagerCustomizers.getIfAvailable();
		}

		@Bean({"np.system.TxManager",
			"np.system.jdbc.TxManager"})
		public DataSourceTransactionManager transactionManager(DataSourceProperties properties) {
			DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(this.dataSource);
			if (this.transactionManagerCustomizers != null) {
				this.transactionManagerCustomizers.customize(transactionManager);
			}
			return transactionManager;
		}

	}
}
