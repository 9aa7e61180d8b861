package com.jalrolia.rfabric.jasperreports.dbswitcher;

import com.jaspersoft.jasperserver.api.common.domain.ExecutionContext;
import com.jaspersoft.jasperserver.api.common.service.BeanForInterfaceImplementationFactory;
import com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl.JdbcDataSourceService;
import com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl.JdbcReportDataSourceServiceFactory;
import com.jaspersoft.jasperserver.api.metadata.common.service.RepositoryService;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.ReportDataSource;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceService;
import com.jaspersoft.jasperserver.war.common.JasperServerUtil;
import com.jalrolia.rfabric.auth.tokenauth.AuthToken;
import com.jalrolia.rfabric.jasperreports.auth.AuthTokenAuthenticationUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Looks up the pre-defined repository datasource for the client specified in
 * the AuthToken and hands its connection to the report.
 * 
 */
public class SwitchingDataSource implements ReportDataSourceService {
	private static final Log LOG = LogFactory.getLog(SwitchingDataSource.class);
	private RepositoryService repositoryService;
	private BeanForInterfaceImplementationFactory dataSourceService;
	private JdbcDataSourceService jdbcDataSourceService;
	/**
	 * Holds the state of one report run; each instance serves a single run and is closed by
	 * closeConnection.
	 */
	private Connection dbConnection;

	public SwitchingDataSource(RepositoryService repositoryService,
			BeanForInterfaceImplementationFactory dataSourceService) {
		LOG.debug("creating SwitchingDataSource");

		if (repositoryService == null) {
			LOG.fatal("repositoryService is null");
		}

		if (dataSourceService == null) {
			LOG.fatal("dataSourceService is null");
		}

		this.repositoryService = repositoryService;
		this.dataSourceService = dataSourceService;
	}

	/**
	 * Sets a DB connection object to a reports parameters
	 * 
	 * @param parameterValues the report parameters receiving the connection
	 */
	@SuppressWarnings("unchecked")
	public void setReportParameterValues(Map parameterValues) {
		// The whole parameter map is dumped only at trace level, so the string building costs
		// nothing otherwise.
		if (LOG.isTraceEnabled()) {
			StringWriter sw = new StringWriter();
			sw.append("incoming parameter values:\n");
			for (Object key : parameterValues.keySet()) {
				sw.append('\t').append(key.toString()).append(":\t\t");
				Object value = parameterValues.get(key);
				if (value == null) {
					sw.append("null");
				} else {
					sw.append(value.toString());
				}

				sw.append('\n');
			}
			LOG.trace(sw.toString());
		}
		
		LOG.debug("injecting client-specific data source");

		// get client information from the current auth token
		AuthToken token = AuthTokenAuthenticationUtil.getCurrentAuthToken();

		String client = null;
		if (token != null) {
			// repository data source names use underscores where the client name has hyphens
			client = token.getCredentialField("client");
			
			LOG.debug("finding datasource for client:" + client);
			
			// No null reaches the replace: getCredentialField throws IllegalArgumentException if the
			// token has no "client" field.
			client = client.replace('-', '_');
		} else {
			LOG.warn("authentication token not found, not setting a data source");
			// With no token the report runs without a REPORT_CONNECTION parameter rather than
			// failing.
			return;
		}

		// For example, client "acme-east" maps to the repository URI "/jalroLia/acme_east".
		String dataSourceURI = "/jalroLia/" + client;

		// This is null when no resource exists at the URI, which fails the report run.
		jdbcDataSourceService = getRepositoryDatasource(dataSourceURI);
		if (jdbcDataSourceService == null) {
			throw new IllegalStateException("No data source for client '" + client + "' at " + dataSourceURI);
		}

		try {
			// the client-specific connection is passed to the report via the "REPORT_CONNECTION" parameter
			LOG.debug("setting connection parameter for report");
			dbConnection = jdbcDataSourceService.getDataSource().getConnection();
			// The connection is kept in a field so closeConnection can release it after the report
			// finishes.
			parameterValues.put("REPORT_CONNECTION", dbConnection);
		} catch (SQLException sqle) {
			LOG.error("SQLException encountered while getting connection for report", sqle);
			throw new RuntimeException("Error obtaining DB connection for client", sqle);
		}		
	}

	/**
	 * Resolves the datasource stored at the given repository URI and creates a
	 * JDBC datasource service for it, or returns null if none is found.
	 */
	@SuppressWarnings("rawtypes")
	protected JdbcDataSourceService getRepositoryDatasource(String repositoryURI) {
		LOG.debug("getting pre-configured repository datasource: " + repositoryURI);
		
		ExecutionContext context = JasperServerUtil.getExecutionContext(LocaleContextHolder.getLocale());

		ReportDataSource datasource = (ReportDataSource) repositoryService.getResource(context, repositoryURI);
		if (datasource == null) {
			LOG.error("Could not find resource at: " + repositoryURI);
			return null;
		}

		// Picks the factory registered for the stored data source's concrete class; the cast fails
		// if that factory is not a JDBC one.
		JdbcReportDataSourceServiceFactory factory = (JdbcReportDataSourceServiceFactory) dataSourceService
				.getBean(datasource.getClass());

		return (JdbcDataSourceService) factory.createService(datasource);
	}

	/**
	 * Closes the report connection first and then the service; each step is skipped when its
	 * object was never set.
	 */
	public void closeConnection() {
		LOG.debug("closeConnection()");
		
		if (dbConnection != null) {
			try {
				dbConnection.close();
			} catch (Exception e) {
				LOG.error("unexpected exception while closing database connection");
			}
		}
		
        if (jdbcDataSourceService != null) {
			LOG.debug("closing connection");
			jdbcDataSourceService.closeConnection();				
        } else {
        	LOG.debug("no connection to close");
        	
        	// With no service to close, the current call stack is logged at debug level to show
        	// who called this.
        	try {
	        	throw new Exception("this is thrown solely to get a stacktrace");
        	} catch (Exception e) {
        		StringWriter sw = new StringWriter();
        		e.printStackTrace(new PrintWriter(sw));
        		sw.flush();
        		
        		LOG.debug(sw.toString());
        	}      
        }
	}
}
