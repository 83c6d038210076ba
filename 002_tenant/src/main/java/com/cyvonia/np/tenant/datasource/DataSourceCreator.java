package com.cyvonia.np.tenant.datasource;

import com.cyvonia.np.tenant.TenantJdbcDataSource;

import javax.sql.DataSource;

/**
 * 数据源创建器
 */
public interface DataSourceCreator {

    /**
     * 根据租户数据库信息创建数据源
     */
    DataSource create(TenantJdbcDataSource tjds);

}
