/*
 * Describes a tenant by id, title and a string lifecycle state, and derives readiness checks from
 * those. The reserved default tenant passes every check whatever its state.
 */
package com.cyvonia.np.tenant;

/**
 * 租户接口
 */
public interface Tenant {

    /**
     * 默认租户ID，此租户默认就存在，无需创建
     */
    String DEFAULT_TENANT = "__default_tenant__";

    /**
     * 状态：已创建
     */
    String STATE_CREATED = "CREATED";

    /**
     * 状态：初始化中
     */
    String STATE_INITIALIZING = "INITIALIZING";

    /**
     * 状态：已准备好
     */
    String STATE_READY = "READY";

    /**
     * 状态：正在启动
     */
    String STATE_STARTING = "STARTING";

    /**
     * 状态：正常使用中
     */
    String STATE_ACTIVE = "ACTIVE";

    /**
     * 状态：维护中
     */
    String STATE_MAINTAINING = "MAINTAINING";

    /**
     * 已过期
     */
    String STATE_EXPIRED = "EXPIRED";

    /**
     * 已废弃
     */
    String STATE_DISCARDED = "DISCARDED";

    String getId();

    String getTitle();

    /**
     * Compares with the constant as receiver, so a null id simply yields false.
     */
    default boolean isDefaultTenant() {
        return DEFAULT_TENANT.equals(getId());
    }

    /**
     * @see Tenant#STATE_CREATED
     * @see Tenant#STATE_INITIALIZING
     * @see Tenant#STATE_READY
     * @see Tenant#STATE_STARTING
     * @see Tenant#STATE_ACTIVE
     * @see Tenant#STATE_MAINTAINING
     * @see Tenant#STATE_EXPIRED
     * @see Tenant#STATE_DISCARDED
     */
    String getState();

    /**
     * Any state other than CREATED or INITIALIZING counts, including null or an unknown string;
     * e.g. MAINTAINING or EXPIRED returns true.
     */
    default boolean isInitialized() {
        return isDefaultTenant() || (!STATE_CREATED.equals(getState()) && !STATE_INITIALIZING.equals(getState()));
    }

    /**
     * Only ACTIVE passes for ordinary tenants; EXPIRED, MAINTAINING and a null state all give
     * false.
     */
    default boolean isActive() {
        return isDefaultTenant() || (STATE_ACTIVE.equals(getState()));
    }
}
