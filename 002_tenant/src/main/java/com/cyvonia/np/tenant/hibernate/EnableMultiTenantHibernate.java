/*
 * Placed on a configuration class, imports both the system Hibernate setup on the plain data
 * source and the tenant-aware primary Hibernate setup.
 */
package com.cyvonia.np.tenant.hibernate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({ SystemHibernateConfiguration.class, HibernateConfiguration.class })
public @interface EnableMultiTenantHibernate {

}
