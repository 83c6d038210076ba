/*
 * Base Spring application event whose source is the tenant passed in, so getTenant only has to
 * cast the source back.
 */
package com.cyvonia.np.tenant.spring.event;

import com.cyvonia.np.tenant.Tenant;

import org.springframework.context.ApplicationEvent;

public abstract class TenantEvent extends ApplicationEvent {

    private static final long serialVersionUID = 7371124095518770477L;

    public TenantEvent(Tenant tenant) {
        super(tenant);
    }

    public Tenant getTenant() {
        return (Tenant) super.getSource();
    }
}
