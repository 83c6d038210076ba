/*
 * Runs a script or callable with a tenant id bound to the current thread, using the default tenant
 * id in place of null. A finally block then restores the id the thread had before. Restoring
 * rather than clearing lets calls nest: an inner run for tenant B inside tenant A leaves A bound
 * afterwards. When nothing was bound before, the thread-local entry is removed instead of being
 * set to null.
 */
package com.cyvonia.np.tenant.spring.internal;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.TenantScript;

import java.util.concurrent.Callable;

class TenantHelper {

    static void runAsTenant(String tenantId, TenantScript script) {
        String tenantIdToUse = tenantId != null ? tenantId : Tenant.DEFAULT_TENANT;
        TenantIdHolder holder = TenantIdHolder.getHolder();
        String currTenantId = holder.get();
        try {
            holder.set(tenantIdToUse);
            // The finally block below runs even if the script throws, so a failure never leaves
            // the switched id on the thread.
            script.run();
        } finally {
            if (currTenantId != null) {
                holder.set(currTenantId);
            } else {
                holder.reset();
            }
        }
    }

    static <R> R runAsTenant(String tenantId, Callable<R> callable) throws Exception {
        String tenantIdToUse = tenantId != null ? tenantId : Tenant.DEFAULT_TENANT;
        TenantIdHolder holder = TenantIdHolder.getHolder();
        String currTenantId = holder.get();
        try {
            holder.set(tenantIdToUse);
            return callable.call();
        } finally {
            if (currTenantId != null) {
                holder.set(currTenantId);
            } else {
                holder.reset();
            }
        }
    }
}
