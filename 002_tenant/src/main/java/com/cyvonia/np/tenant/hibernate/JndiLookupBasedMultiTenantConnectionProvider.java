/*
 * Declares a DataSource-based multi-tenant connection provider that adds nothing to Hibernate's
 * built-in implementation.
 */
package com.cyvonia.np.tenant.hibernate;

import org.hibernate.engine.jdbc.connections.spi.DataSourceBasedMultiTenantConnectionProviderImpl;

public class JndiLookupBasedMultiTenantConnectionProvider extends DataSourceBasedMultiTenantConnectionProviderImpl {

  private static final long serialVersionUID = -4675708891290983227L;

}
