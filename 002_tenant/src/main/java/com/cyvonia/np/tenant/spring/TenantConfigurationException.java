/*
 * Unchecked TenantException for bad tenant configuration; the two constructors take a message and,
 * optionally, the underlying cause.
 */
package com.cyvonia.np.tenant.spring;

/**
 * 租户配置异常
 * 
 */
public class TenantConfigurationException extends TenantException {
    private static final long serialVersionUID = 1042608646614447038L;

    public TenantConfigurationException(String msg) {
        super(msg);
    }

    public TenantConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
