/*
 * A callback with no arguments and no result, which TenantRuntime runs as a chosen tenant.
 */
package com.cyvonia.np.tenant.spring;

/**
 * 租户指定脚本
 * 
 */
@FunctionalInterface
public interface TenantScript {
    void run();
}
