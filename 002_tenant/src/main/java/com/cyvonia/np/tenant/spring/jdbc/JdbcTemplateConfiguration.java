/*
 * Registers the primary JDBC templates. A MultiTenancyJdbcTemplate is built on the auto-configured
 * DataSource and tuned from the spring.jdbc.template properties. A NamedParameterJdbcTemplate
 * wraps it by bean name, so named-parameter queries take the same per-tenant routing.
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
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@Configuration
@Import({DataSourceAutoConfiguration.class})
@EnableConfigurationProperties(JdbcProperties.class)
public class JdbcTemplateConfiguration {

	@Configuration
	static class TenantJdbcTemplateConfiguration {

		private final DataSource dataSource;
		private final JdbcProperties properties;

		TenantJdbcTemplateConfiguration(DataSource dataSource, JdbcProperties properties) {
			this.dataSource = dataSource;
			this.properties = properties;
		}

		/**
		 * The template is created with new; Spring's field injection then supplies tenantRuntime
		 * before afterPropertiesSet checks it. The DataSource set here serves only the default
		 * tenant.
		 */
		@Bean({"np.primary.jdbc.JdbcTemplate"})
		@Primary
	    public MultiTenancyJdbcTemplate jdbcTemplate() {
			MultiTenancyJdbcTemplate jdbcTemplate = new MultiTenancyJdbcTemplate();
			jdbcTemplate.setDataSource(this.dataSource);
			JdbcProperties.Template template = this.properties.getTemplate();
			jdbcTemplate.setFetchSize(template.getFetchSize());
			jdbcTemplate.setMaxRows(template.getMaxRows());
			// A null timeout leaves the template default. Otherwise the Duration is cut to whole
			// seconds, so 1500 ms becomes 1.
			if (template.getQueryTimeout() != null) {
				jdbcTemplate.setQueryTimeout((int) template.getQueryTimeout().getSeconds());
			}
			return jdbcTemplate;
		}
	}


	@Configuration
	@Import(value = {TenantJdbcTemplateConfiguration.class})
	static class NamedParameterJdbcTemplateConfiguration {

		@Bean({"np.primary.jdbc.NamedParameterJdbcTemplate"})
		@Primary
	    public NamedParameterJdbcTemplate namedParameterJdbcTemplate(
	    		@Qualifier("np.primary.jdbc.JdbcTemplate")JdbcTemplate jdbcTemplate) {

			return new NamedParameterJdbcTemplate(jdbcTemplate);

		}
	}
}
