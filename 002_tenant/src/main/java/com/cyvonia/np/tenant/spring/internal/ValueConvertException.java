/*
 * Unchecked exception for a failure reading a tenant-based property value; each constructor passes
 * its message or cause straight to RuntimeException.
 */
package com.cyvonia.np.tenant.spring.internal;

/**
 * 基于租户的属性值读取异常
 *
 */
public class ValueConvertException extends RuntimeException {
    private static final long serialVersionUID = -8322307786456540850L;

    public ValueConvertException() {
        super();
    }

    public ValueConvertException(String message) {
        super(message);
    }

    public ValueConvertException(Throwable cause) {
        super(cause);
    }

}
