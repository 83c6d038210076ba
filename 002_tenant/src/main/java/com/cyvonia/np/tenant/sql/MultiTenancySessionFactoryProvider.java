package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.SessionFactory;

/**
 * 多租户Session工厂提供者
 *
 */
public interface MultiTenancySessionFactoryProvider {

    /**
     * 获取默认Session工厂
     * 
     * @return 默认Session工厂
     */
    SessionFactory getDefaultSessionFactory();

    /**
     * 获取指定租户的SessionFactory
     * 
     * @param tenantId 租户ID
     * @return 指定租户的SessionFactory
     */
    SessionFactory getSessionFactory(String tenantId);

}

// end of MultiTenancySessionFactoryProvider
