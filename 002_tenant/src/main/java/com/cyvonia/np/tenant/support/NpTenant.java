/*
 * A plain tenant record. It is built either with the no-argument constructor followed by one
 * setProperty call per column, or as the fixed DEFAULT instance made from the id and state
 * constants inherited from Tenant.
 */
package com.cyvonia.np.tenant.support;

import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.spring.internal.TenantUtils;

/**
 * 租户，对应数据表np_tenant
 *
 */
public class NpTenant implements Tenant {

    /** 默认租户 */
    public static final NpTenant DEFAULT = new NpTenant(DEFAULT_TENANT, "Default tenant", STATE_ACTIVE);

    private String id;

    private String title;

    private String state;

    /**
     * Leaves all three fields null; any field whose column never reaches setProperty stays null.
     */
    public NpTenant() {
    }

    private NpTenant(String id, String title, String state) {
        this.id = id;
        this.title = title;
        this.state = state;
    }

    /**
     * Sets id, title or state from a column of that name, without regard to case and underscores;
     * other columns are ignored.
     */
    public void setProperty(String name, Object value) {
        // Values go through TenantUtils.toStr before they are stored. A key that matches none of
        // the three names, null included, changes nothing, because the equals checks simply fail.
        String key = TenantUtils.normalize(name);
        if ("id".equals(key)) {
            this.id = TenantUtils.toStr(value);
        } else if ("title".equals(key)) {
            this.title = TenantUtils.toStr(value);
        } else if ("state".equals(key)) {
            this.state = TenantUtils.toStr(value);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "NpTenant[id=" + id + ", title=" + title + ", state=" + state + "]";
    }
}
