package com.cyvonia.np.tenant.sql;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Enable multi-tenancy NPSql support annotation
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(SystemNpSqlHibernateTemplateConfiguration.class)
public @interface EnableMultiTenantNpSqlWithHibernate {
}
