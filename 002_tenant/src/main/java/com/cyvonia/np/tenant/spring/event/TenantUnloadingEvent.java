/*
 * Event type that carries only a tenant and adds no state to the base tenant event.
 */
package com.cyvonia.np.tenant.spring.event;

import com.cyvonia.np.tenant.Tenant;

public class TenantUnloadingEvent extends TenantEvent {

    private static final long serialVersionUID = 5570198658182081077L;

    public TenantUnloadingEvent(Tenant tenant) {
        super(tenant);
    }
}
