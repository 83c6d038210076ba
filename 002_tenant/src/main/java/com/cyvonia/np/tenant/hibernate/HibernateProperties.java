package com.cyvonia.np.tenant.hibernate;

import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from np.multitenancy.hibernate, for the tenant-aware primary session factory; unknown keys
 * are ignored.
 */
@ConfigurationProperties(prefix = HibernateProperties.PROPERTIES_PREFIX, ignoreUnknownFields = true)
public class HibernateProperties {

	public static final String PROPERTIES_PREFIX = "np.multitenancy.hibernate";

	private String[] mappingLocations;
	private String[] packagesToScan;
	private final Properties properties = new Properties();

	public HibernateProperties() {
		// One factory serves all tenants, so only the shared hbm XML files apply.
		this.mappingLocations = new String[] { "classpath*:/config/hbm/*.xml" };
		// Hibernate uses the multi-tenant connection provider only with this strategy.
		this.properties.setProperty("hibernate.multiTenancy", "DATABASE");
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

	public void setPackagesToScan(String[] packagesToScan) {
		this.packagesToScan = packagesToScan;
	}

	public Properties getProperties() {
		return properties;
	}

}
