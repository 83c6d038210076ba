/*
 * Process-wide singleton, created lazily with double-checked locking, that wraps a ThreadLocal
 * holding the current tenant id. Each thread sees only the id it set itself, and reset removes the
 * entry rather than storing null.
 */
package com.cyvonia.np.tenant.spring.internal;

class TenantIdHolder {

    private static volatile TenantIdHolder holder;

    public static TenantIdHolder getHolder() {
        if (holder == null) {
            synchronized (TenantIdHolder.class) {
                if (holder == null) {
                    holder = new TenantIdHolder();
                }
            }
        }
        return holder;
    }

    private ThreadLocal<String> currentTenant;

    private TenantIdHolder() {
        this.currentTenant = new ThreadLocal<>();
    }

    void set(String tenantId) {
        this.currentTenant.set(tenantId);
    }

    String get() {
        return this.currentTenant.get();
    }

    void reset() {
        this.currentTenant.remove();
    }
}
