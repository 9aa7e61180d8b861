package com.jalrolia.rfabric.jasperreports.datasource.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * JAXB bean of one <connection> element: the database connection settings of a client.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DbConnectionInfo {
	/**
	 * With field access, JAXB fills these fields directly from child elements of the same names,
	 * so no setters are needed.
	 */
	protected String client;
	protected String url;
	protected String driver;
	protected String user;
	protected String password;

	public String getClient() {
		return client;
	}

	public String getUrl() {
		return url;
	}

	public String getDriver() {
		return driver;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
