/*
 * Builds a JdbcTemplate on the context's DataSource, tuned by Spring Boot's spring.jdbc.template
 * settings, and wraps it in a NamedParameterJdbcTemplate; both beans are registered only under
 * their np.system names. The named-parameter configuration imports the plain one, so the
 * JdbcTemplate it needs is always present when it is loaded.
 */
package com.cyvonia.np.tenant.spring.jdbc;

import javax.sql.DataSource;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.JdbcProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Registers plain templates on the configured DataSource under system names. They do not consult
 * the current tenant, so the tenant registry is read the same way under any tenant.
 */
@Configuration
@Import({DataSourceAutoConfiguration.class})
@EnableConfigurationProperties(JdbcProperties.class)
public class SystemJdbcTemplateConfiguration {

	// Holds the DataSource and the bound JdbcProperties through constructor injection, so each
	// call of the bean method below reads them from the same fields.
	@Configuration
	static class SystemJdbcTemplateConfig {

		private final DataSource dataSource;
		private final JdbcProperties properties;

		SystemJdbcTemplateConfig(DataSource dataSource, JdbcProperties properties) {
			this.dataSource = dataSource;
			this.properties = properties;
		}

		/**
		 * Not primary, so callers must request this template by name.
		 */
		@Bean({"np.system.jdbc.JdbcTemplate"})
		public JdbcTemplate jdbcTemplate() {
			JdbcTemplate jdbcTemplate = new JdbcTemplate(this.dataSource);
			JdbcProperties.Template template = this.properties.getTemplate();
			// Fetch size and max rows are copied as bound, defaults included; with JdbcTemplate a
			// value of -1 leaves the driver's own setting in place.
			jdbcTemplate.setFetchSize(template.getFetchSize());
			jdbcTemplate.setMaxRows(template.getMaxRows());
			if (template.getQueryTimeout() != null) {
				// The Duration is cut to whole seconds because JdbcTemplate takes seconds: 1500 ms
				// becomes 1, and anything under a second becomes 0.
				jdbcTemplate.setQueryTimeout((int) template.getQueryTimeout().getSeconds());
			}
			return jdbcTemplate;
		}
	}

	@Configuration
	@Import(value = {SystemJdbcTemplateConfig.class})
	static class SystemNamedParameterJdbcTemplateConfiguration {

		// The qualifier picks the system template by bean name, so this wrapper shares its
		// DataSource and settings rather than any other JdbcTemplate in the context.
		@Bean({"np.system.jdbc.NamedParameterJdbcTemplate"})
		public NamedParameterJdbcTemplate namedParameterJdbcTemplate(
				@Qualifier("np.system.jdbc.JdbcTemplate") JdbcTemplate jdbcTemplate) {
			return new NamedParameterJdbcTemplate(jdbcTemplate);
		}
	}
}
