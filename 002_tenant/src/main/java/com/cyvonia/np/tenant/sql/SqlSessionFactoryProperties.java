/*
 * Holds the resource patterns for system, shared and per-tenant table definitions, plus the record
 * ID field description in "name:type" form. Each setter replaces a whole array, so configuring a
 * list drops the default pattern instead of adding to it.
 */
package com.cyvonia.np.tenant.sql;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from np.multitenancy.sql: where the NpSql table definitions are loaded from.
 */
@ConfigurationProperties(prefix = SqlSessionFactoryProperties.PROPERTIES_PREFIX, ignoreUnknownFields = true)
public class SqlSessionFactoryProperties {

    public static final String PROPERTIES_PREFIX = "np.multitenancy.sql";

    /**
     * Final and without a setter: Spring Boot's binder fills the existing nested object through
     * its setters, so keys under np.multitenancy.sql.td land here.
     */
    private final Td td = new Td();

    public Td getTd() {
        return td;
    }

    /**
     * 表定义资源位置
     */
    public static class Td {
        /** 系统表定义，仅用于默认租户 */
        private String[] system = { "classpath*:/config/system/td/*.xml" };

        /** 所有租户共用的表定义 */
        private String[] path = { "classpath*:/config/td/*.xml" };

        /** 租户自己的表定义，#{tenantId} 为租户ID */
        private String[] tenant = { "classpath*:/config/tenant/#{tenantId}/td/*.xml" };

        /** 记录ID字段，"名称:类型" */
        private String pkFieldInfo = "id:guid";

        public String[] getSystem() {
            return system;
        }

        public void setSystem(String[] system) {
            this.system = system;
        }

        public String[] getPath() {
            return path;
        }

        public void setPath(String[] path) {
            this.path = path;
        }

        public String[] getTenant() {
            return tenant;
        }

        /**
         * Patterns are stored verbatim with the #{tenantId} placeholder intact; nothing in this
         * class substitutes it.
         */
        public void setTenant(String[] tenant) {
            this.tenant = tenant;
        }

        public String getPkFieldInfo() {
            return pkFieldInfo;
        }

        public void setPkFieldInfo(String pkFieldInfo) {
            this.pkFieldInfo = pkFieldInfo;
        }
    }
}
