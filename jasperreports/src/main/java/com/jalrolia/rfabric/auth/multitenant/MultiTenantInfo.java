/*
 * Immutable holder of one tenant's JDBC URL, driver class, username and password, filled from one
 * tenant row and read only through its getters.
 */
package com.jalrolia.rfabric.auth.multitenant;

/**
 * Database connection properties of one tenant.
 */
public class MultiTenantInfo {
	private final String url;
	private final String driver;
	private final String username;
	private final String password;

	/**
	 * Arguments come in the query's column order: url, driver, username, password.
	 */
	public MultiTenantInfo(String url, String driver, String username, String password) {
		this.url = url;
		this.driver = driver;
		this.username = username;
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public String getDriver() {
		return driver;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
