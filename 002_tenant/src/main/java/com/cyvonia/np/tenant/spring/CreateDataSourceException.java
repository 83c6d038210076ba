/*
 * Unchecked TenantException raised when building a tenant data source fails, optionally wrapping
 * the underlying cause.
 */
package com.cyvonia.np.tenant.spring;

/**
 * 创建数据源异常
 */
public class CreateDataSourceException extends TenantException {
    private static final long serialVersionUID = 8825831973164411120L;

    public CreateDataSourceException(String msg) {
        super(msg);
    }

    public CreateDataSourceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
