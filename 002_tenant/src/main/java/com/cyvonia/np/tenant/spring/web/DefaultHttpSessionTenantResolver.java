/*
 * Finds the current tenant ID from the HTTP request bound to the calling thread through Spring's
 * RequestContextHolder. The configured resolver scope picks the source. In request scope it tries
 * the tenant header, then the request parameter, then a request-scoped attribute, all under the
 * same key, stopping at the first non-empty value. Any other scope reads only the session
 * attribute. Empty strings count as absent, and null is returned when nothing matches or no
 * request is bound.
 */
package com.cyvonia.np.tenant.spring.web;

import com.cyvonia.np.tenant.spring.CurrentTenantResolver;
import com.cyvonia.np.tenant.spring.TenantConstants;
import com.cyvonia.np.tenant.spring.config.MultitenancyProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Resolve tenant from http request or session
 *
 */
public class DefaultHttpSessionTenantResolver implements CurrentTenantResolver, TenantConstants {

    protected static final Logger logger = LoggerFactory.getLogger(DefaultHttpSessionTenantResolver.class);

    @Autowired
    private MultitenancyProperties tenantProperties;

    @Override
    public String resolveTenantId() {
        String tenantId = null;
        // RequestContextHolder returns null when no request is bound to this thread, as in a
        // background task, and the else branch below handles that case.
        ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attr != null) {
            String scope = tenantProperties.getTenantResolver().getScope();
            // The comparison ignores case. Any other value, including a null scope, falls through
            // to the session lookup, because equalsIgnoreCase(null) is false.
            if (VAL_TENANT_SCOPE_REQUEST.equalsIgnoreCase(scope)) {
                tenantId = attr.getRequest().getHeader(KEY_TENANT_ID);
                tenantId = getId(tenantId);
                if (tenantId != null) {
                    logger.debug("Tenant resolved from request header is: {}", tenantId);
                } else if (tenantId == null) {
                    tenantId = attr.getRequest().getParameter(KEY_TENANT_ID);
                    tenantId = getId(tenantId);
                    if (tenantId != null) {
                        logger.debug("Tenant resolved from request parameter is: {}", tenantId);
                    } else {
                        // This is the last fallback in request scope. It reads an attribute some
                        // earlier component may have stored on the request, not the session.
                        tenantId = (String) attr.getAttribute(KEY_TENANT_ID, RequestAttributes.SCOPE_REQUEST);
                        tenantId = getId(tenantId);
                        if (tenantId != null) {
                            logger.debug("Tenant resolved from request attribute is: {}", tenantId);
                        }
                    }
                }
                if (tenantId == null) {
                    logger.debug("Cannot resolve tenant from request");
                }
            } else {
                tenantId = (String) attr.getAttribute(KEY_TENANT_ID, RequestAttributes.SCOPE_SESSION);
                tenantId = getId(tenantId);
                if (tenantId != null) {
                    logger.debug("Tenant resolved from session is: {}", tenantId);
                } else {
                    logger.debug("Cannot resolve tenant from session");
                }
            }
        } else {
            logger.debug("HTTP request not found, failed to resolve tenant");
        }
        return tenantId;
    }

    /**
     * Maps both null and "" to null so an empty value does not end the fallback chain. For
     * example, header "" gives null, so the parameter is checked next. A value of only spaces is
     * kept as an ID.
     */
    private String getId(String value) {
        return value != null && value.length() > 0 ? value : null;
    }

}
