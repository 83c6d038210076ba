/*
 * Common unchecked base for the tenant exceptions here; because it extends Spring's
 * NestedRuntimeException, callers need no throws clauses.
 */
package com.cyvonia.np.tenant.spring;

import org.springframework.core.NestedRuntimeException;

/**
 * 租户异常基类
 * 
 */
public class TenantException extends NestedRuntimeException {
    private static final long serialVersionUID = -2507656237741593166L;

    public TenantException(String msg) {
        super(msg);
    }

    public TenantException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
