/*
 * Read-only tenant queries: list all tenants, list those in one or several states (given as a list
 * or as varargs), or fetch one tenant by id.
 */
package com.cyvonia.np.tenant.spring;

import com.cyvonia.np.tenant.Tenant;

import java.util.List;

/**
 * 租户数据访问对象
 * 
 */
public interface TenantDao {

    List<? extends Tenant> listTenants();

    List<? extends Tenant> listTenantsByState(String state);

    List<? extends Tenant> listTenantsByStates(List<String> states);

    List<? extends Tenant> listTenantsByStates(String... states);

    Tenant getTenant(String tenantId);

}
