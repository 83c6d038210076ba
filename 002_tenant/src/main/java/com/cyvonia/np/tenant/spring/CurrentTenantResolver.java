package com.cyvonia.np.tenant.spring;

/**
 * 解析当前租户
 * 
 */
public interface CurrentTenantResolver {
    /**
     * Supplies the tenant id for the current caller; this interface sets no rule for a null
     * result.
     */
    String resolveTenantId();
}
