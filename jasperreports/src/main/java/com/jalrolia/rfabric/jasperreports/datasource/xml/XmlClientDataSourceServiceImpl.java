/*
 * Loads per-client JDBC connection settings from an XML file and serves them from an in-memory
 * map. Spring supplies the resource loader through ResourceLoaderAware, and the file location
 * through its setter. init() must then run before any lookup, because it builds the map the
 * lookups read. It unmarshals the file with JAXB into Configuration, turns each DbConnectionInfo
 * into a JdbcReportDataSourceImpl, and keys it by client name. Any loading failure throws
 * IllegalStateException. Client lookups throw for unknown clients, while user lookups return null.
 */
package com.jalrolia.rfabric.jasperreports.datasource.xml;

import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.JdbcReportDataSource;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.client.JdbcReportDataSourceImpl;
import com.jalrolia.rfabric.jasperreports.datasource.ClientDataSourceService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * Implementation of ClientDataSourceService that gets data base connection
 * configuration from an XML file.
 * 
 */
public class XmlClientDataSourceServiceImpl implements ClientDataSourceService, ResourceLoaderAware {
	private static final Log LOG = LogFactory.getLog(XmlClientDataSourceServiceImpl.class); 
	
	protected String dataSourceFile;	
	/**
	 * Keyed by client name; if two entries share a client, the later one replaces the earlier,
	 * since put overwrites.
	 */
	protected Map<String, JdbcReportDataSource> connections;
	protected ResourceLoader resourceLoader;
	
    public void init() {
    	if (dataSourceFile == null) {
    		LOG.fatal("config file not set");
    		throw new IllegalStateException("data source config file not set");
    	}
    	
    	LOG.info("data sources being read from: " + dataSourceFile);
    	
    	// The loader decides how the location string is read, so a Spring prefix such as
    	// classpath: selects where the file comes from.
    	Resource configResource = resourceLoader.getResource(dataSourceFile);
    	InputStream configStream;
    	try {
    		configStream = configResource.getInputStream();    		
    	} catch (IOException ioe) {
    		LOG.fatal("Error obtaining configuration file InputStream", ioe);
    		throw new IllegalStateException("Error obtaining configuration file InputStream", ioe);
    	}
    	
        
    	Configuration configuration = null;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
	    	Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
	    	
	    	configuration = (Configuration) jaxbUnmarshaller.unmarshal(configStream);
		} catch (Exception e) {
			LOG.fatal("Error parsing configuration file", e);
			throw new IllegalStateException("Could not parse configuration", e);
		} finally {
			// The stream is closed whether parsing succeeds or fails, and a close error is only
			// logged so it cannot hide the parse outcome.
			try {
				configStream.close();
			} catch (Exception e) {
				LOG.error("Unexpected error closing configuration file", e);
			}
		}
		
	    // A config without a connections element leaves this list null, which aborts startup too.
	    List<DbConnectionInfo> connections = configuration.getConnections();  
	    if (connections == null) {
	    	LOG.fatal("configuration file has no connections");
	    	throw new IllegalStateException("data source config file has no connections");
	    }
	    this.connections = new HashMap<String, JdbcReportDataSource>(connections.size());
	    
		for (DbConnectionInfo connection : connections) {
			JdbcReportDataSource ds = new JdbcReportDataSourceImpl();
			ds.setConnectionUrl(connection.getUrl());
			ds.setDriverClass(connection.getDriver());
			ds.setUsername(connection.getUser());
			ds.setPassword(connection.getPassword());

			LOG.debug("adding DB configuration for client '" + connection.getClient() + "'");
			// A connection with no client name goes in under a null key, which HashMap accepts.
			this.connections.put(connection.getClient(), ds);
		}
    	
	}

	@Override
	public JdbcReportDataSource getDataSourceServiceForClient(String client) {
		// Calling this before init() fails with NullPointerException, since the map is only built
		// there. Unknown clients throw, unlike the user lookup, which returns null.
		if (!connections.containsKey(client)) {
			LOG.error("No connection info exists for client '" + client + "'");
			throw new IllegalArgumentException("No connection info for '" + client + "'");
		}
		return connections.get(client);
	}
	
	@Override
	public JdbcReportDataSource getDataSourceServiceForUser(String userId) {
		// Looks up the user id in the same client-keyed map, so it only matches when a user id
		// equals a configured client name; null otherwise, so the caller falls back to a tenant lookup.
		return connections.get(userId);
	}
	
	public String getDataSourceFile() {
		return dataSourceFile;
	}
	
	public void setDataSourceFile(String dataSourceFile) {
		this.dataSourceFile = dataSourceFile;
	}
	
	public void setResourceLoader(ResourceLoader loader) {
		this.resourceLoader = loader;
	}
}
