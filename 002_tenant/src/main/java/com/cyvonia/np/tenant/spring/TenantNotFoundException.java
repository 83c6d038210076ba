/*
 * Raised when a tenant cannot be found; both constructors hand the message, and the optional
 * cause, to TenantException.
 */
package com.cyvonia.np.tenant.spring;

/**
 * 租户找不到异常
 * 
 */
public class TenantNotFoundException extends TenantException {
    private static final long serialVersionUID = -6118439425217652935L;

    public TenantNotFoundException(String msg) {
        super(msg);
    }

    public TenantNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
