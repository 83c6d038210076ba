/*
 * Registers an NpSqlJdbcTemplate when Spring JDBC is present and exactly one JdbcOperations
 * candidate exists, unless the application already defines an NpSqlOperations. The bean method
 * resolves each configured path pattern, parses every matching resource into a table definition,
 * posts it into one container and builds the session factory over that container. The template
 * then opens its sessions on the application's JdbcOperations.
 */
package com.cyvonia.np.sql.spring.config;

import com.cyvonia.np.sql.DefaultTableDefineContainer;
import com.cyvonia.np.sql.SessionFactoryBuilder;
import com.cyvonia.np.sql.spring.NpSqlOperations;
import com.cyvonia.np.sql.spring.jdbc.NpSqlJdbcTemplate;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.xml.sax.SAXException;

/**
 * 无租户应用的NpSql模版自动配置：在应用的{@link JdbcOperations}上创建{@link NpSqlJdbcTemplate}，
 * 表定义来自{@code np.sql.td.path}。已有{@link NpSqlOperations}时不创建。
 */
@Configuration
@ConditionalOnClass({ NpSqlOperations.class, JdbcTemplate.class })
@ConditionalOnSingleCandidate(JdbcOperations.class)
@AutoConfigureAfter(JdbcTemplateAutoConfiguration.class)
@EnableConfigurationProperties(NpSqlProperties.class)
public class NpSqlTemplateAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean(NpSqlOperations.class)
	public NpSqlJdbcTemplate npSqlTemplate(JdbcOperations jdbcTemplate, NpSqlProperties properties,
			ResourceLoader resourceLoader) throws IOException {
		ResourcePatternResolver resolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
		DefaultTableDefineContainer container = new DefaultTableDefineContainer();
		for (String path : properties.getTd().getPath()) {
			for (Resource resource : resolver.getResources(path)) {
				try (InputStream in = resource.getInputStream()) {
					// Every file is parsed with the same record id setting.
					container.postTable(container.loadFromInputStream(in, properties.getTd().getPkFieldInfo()));
				} catch (SAXException | ParserConfigurationException e) {
					// XML parse failures stop startup with the resource named in the message; an
					// IOException is not caught and leaves the bean method as is.
					throw new IllegalStateException("Failed to parse TableDefine from " + resource, e);
				}
			}
		}
		NpSqlJdbcTemplate template = new NpSqlJdbcTemplate();
		// All resources are loaded into the container before the session factory is built.
		template.setSessionFactory(new SessionFactoryBuilder().addTableDefineProvider(container).build());
		template.setJdbcTemplate(jdbcTemplate);
		return template;
	}

}
