/*
 * JAXB binding for a "config" root whose "connections" wrapper holds repeated "connection"
 * elements. Each of those elements is mapped to a DbConnectionInfo and collected into one list.
 */
package com.jalrolia.rfabric.jasperreports.datasource.xml;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root element for custom xml datasource configuration
 */
@XmlRootElement(name = "config")
public class Configuration {
	@XmlElementWrapper(name = "connections")
	@XmlElement(name = "connection")
	protected ArrayList<DbConnectionInfo> connectionList;

	public ArrayList<DbConnectionInfo> getConnections() {
		return connectionList;
	}
	
	public void setConnections(ArrayList<DbConnectionInfo> connections) {
		this.connectionList = connections;
	}
}
