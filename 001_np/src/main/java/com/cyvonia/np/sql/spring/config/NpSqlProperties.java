/*
 * Spring Boot binds the np.sql.td settings here: which XML resources hold table definitions, and
 * the record id field given as name:type.
 */
package com.cyvonia.np.sql.spring.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * NpSql配置，前缀{@code np.sql}。
 */
@ConfigurationProperties(prefix = NpSqlProperties.PREFIX)
public class NpSqlProperties {

	public static final String PREFIX = "np.sql";

	/**
	 * 表定义
	 */
	private final Td td = new Td();

	/**
	 * There is no setter: the nested object is created once and its properties are bound through
	 * this getter.
	 */
	public Td getTd() {
		return td;
	}

	/**
	 * 表定义配置
	 */
	public static class Td {

		/**
		 * 表定义XML资源
		 */
		private String[] path = { "classpath*:/config/td/*.xml" };

		/**
		 * 记录标识字段，字段名:类型
		 */
		private String pkFieldInfo = "id:guid";

		public String[] getPath() {
			return path;
		}

		public void setPath(String[] path) {
			this.path = path;
		}

		public String getPkFieldInfo() {
			return pkFieldInfo;
		}

		public void setPkFieldInfo(String pkFieldInfo) {
			this.pkFieldInfo = pkFieldInfo;
		}

	}

}
