/*
 * Unchecked TenantException for a tenant data source that cannot be found, as declared by
 * TenantService's data source getters.
 */
package com.cyvonia.np.tenant.spring;

/**
 * 租户数据来源找不到异常
 * 
 */
public class TenantDataSourceNotFoundException extends TenantException {
    private static final long serialVersionUID = 4384050718566684488L;

    public TenantDataSourceNotFoundException(String msg) {
        super(msg);
    }

    public TenantDataSourceNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
