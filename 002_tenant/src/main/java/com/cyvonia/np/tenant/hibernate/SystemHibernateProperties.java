/*
 * Holds the settings bound from np.multitenancy.system.hibernate.* for the system Hibernate
 * session factory: mapping location patterns, packages to scan, and raw Hibernate properties.
 * Unknown keys are ignored during binding.
 */
package com.cyvonia.np.tenant.hibernate;

import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = SystemHibernateProperties.PROPERTIES_PREFIX, ignoreUnknownFields = true)
public class SystemHibernateProperties {

	public static final String PROPERTIES_PREFIX = "np.multitenancy.system.hibernate";
	
	private String[] mappingLocations;
	private String[] packagesToScan;
	/**
	 * The field is final and never replaced, so binding adds entries to this one object, and the
	 * hbm2ddlAuto accessors read and write its hibernate.hbm2ddl.auto entry.
	 */
	private final Properties properties = new Properties();

	public SystemHibernateProperties() {
		this.mappingLocations = new String[] { "classpath*:/config/system/hbm/*.xml", "classpath*:/config/hbm/*.xml" };
	}

	public String[] getMappingLocations() {
		return mappingLocations;
	}

	public void setMappingLocations(String[] mappingLocations) {
		this.mappingLocations = mappingLocations;
	}

	public String[] getPackagesToScan() {
		return packagesToScan;
	}

	public String getHbm2ddlAuto() {
		return properties.getProperty("hibernate.hbm2ddl.auto");
	}

	/**
	 * A null value throws NullPointerException, since Properties rejects null values.
	 */
	public void setHbm2ddlAuto(String hbm2ddlAuto) {
		properties.setProperty("hibernate.hbm2ddl.auto", hbm2ddlAuto);
	}

	public void setPackagesToScan(String[] packagesToScan) {
		this.packagesToScan = packagesToScan;
	}

	public Properties getProperties() {
		return properties;
	}

}
