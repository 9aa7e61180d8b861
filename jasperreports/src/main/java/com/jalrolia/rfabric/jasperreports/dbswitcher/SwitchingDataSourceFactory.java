package com.jalrolia.rfabric.jasperreports.dbswitcher;

import com.jaspersoft.jasperserver.api.common.service.BeanForInterfaceImplementationFactory;
import com.jaspersoft.jasperserver.api.metadata.common.service.RepositoryService;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.ReportDataSource;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceService;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceServiceFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JasperServer will use this to determine what sort of DataSourceService we
 * want handling our data sources. In this case, something which will switch
 * between different Jasper data sources based on information contained in the
 * auth token. The instance of <code>ReportDataSourceService</code> returned
 * here dictates the behavior of a <code>ReportDataSource</code> instance when
 * JasperServer runs a report.
 * 
 */
public class SwitchingDataSourceFactory implements ReportDataSourceServiceFactory {
	private static final Log LOG = LogFactory.getLog(SwitchingDataSourceFactory.class);
	
	private RepositoryService repositoryService;
	private BeanForInterfaceImplementationFactory dataSourceServiceFactories;

	/**
	 * A no-argument constructor allows property injection; both collaborators must be set before
	 * any service is created.
	 */
	public SwitchingDataSourceFactory() {
	}

	public RepositoryService getRepositoryService() {
		return repositoryService;
	}

	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	public BeanForInterfaceImplementationFactory getDataSourceServiceFactories() {
		return dataSourceServiceFactories;
	}

	public void setDataSourceServiceFactories(BeanForInterfaceImplementationFactory dataSourceServiceFactories) {
		this.dataSourceServiceFactories = dataSourceServiceFactories;
	}

	@Override
	public ReportDataSourceService createService(ReportDataSource dataSource) {
		LOG.debug("creating new SwitchingDataSource in response to createService(ReportDataSource)");
		// Returns a fresh instance each time because SwitchingDataSource keeps the run's
		// connection in its fields.
		return new SwitchingDataSource(repositoryService, dataSourceServiceFactories);
	}

	/**
	 * Same as createService but typed to SwitchingDataSource, for callers that need its methods
	 * directly.
	 */
	public SwitchingDataSource createDataSourceService() {
		LOG.debug("creating new SwitchingDataSource in response to createDataSourceService()");
		return new SwitchingDataSource(repositoryService, dataSourceServiceFactories);
	}

}
