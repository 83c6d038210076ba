/*
 * Meta-annotation for a configuration class: it imports the system transaction manager plus the
 * tenant-routing JdbcTemplate, NamedParameterJdbcTemplate and transaction manager, all built on
 * the auto-configured DataSource.
 */
package com.cyvonia.np.tenant.spring.jdbc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({SystemJdbcTemplateConfiguration.class,
	SystemJdbcTxManagerConfiguration.class,
	JdbcTemplateConfiguration.class,
	JdbcTxManagerConfiguration.class})
public @interface EnableMultiTenantJdbc {

}
