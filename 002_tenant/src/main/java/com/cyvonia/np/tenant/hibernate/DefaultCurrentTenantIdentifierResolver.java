/*
 * Supplies Hibernate with the current tenant id by reading it from the injected TenantRuntime on
 * every call and logging it at debug level.
 */
package com.cyvonia.np.tenant.hibernate;

import com.cyvonia.np.tenant.spring.TenantConstants;
import com.cyvonia.np.tenant.spring.TenantRuntime;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultCurrentTenantIdentifierResolver implements CurrentTenantIdentifierResolver, TenantConstants {
  protected static final Logger logger = LoggerFactory.getLogger(DefaultCurrentTenantIdentifierResolver.class);

  @Autowired
  private TenantRuntime tenantRuntime;

  @Override
  public String resolveCurrentTenantIdentifier() {
    String tenantId = tenantRuntime.getCurrentTenantId(); 
    logger.debug("Tenant resolved is: {}", tenantId);
    return tenantId;
  }

  /**
   * Returning true asks Hibernate to check that a current session that already exists matches the
   * tenant id this resolver returns.
   */
  @Override
  public boolean validateExistingCurrentSessions() {
    return true;
  }

}
