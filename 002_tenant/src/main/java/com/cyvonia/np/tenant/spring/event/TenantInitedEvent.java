/*
 * Event type that carries only a tenant and adds no state to the base tenant event.
 */
package com.cyvonia.np.tenant.spring.event;

import com.cyvonia.np.tenant.Tenant;

public class TenantInitedEvent extends TenantEvent {

    private static final long serialVersionUID = 1774909439252685786L;

    public TenantInitedEvent(Tenant tenant) {
        super(tenant);
    }
}
