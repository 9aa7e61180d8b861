/*
 * Builds a JDBC report data source from tenant connection details fetched through an injected
 * multi-tenant info service, keyed either by client id or by user id. Both public lookups pass the
 * tenant info to one private helper, which copies the URL, driver, username and password into a
 * new JdbcReportDataSourceImpl. The helper returns null when the service finds no tenant. The
 * service must be set through its setter before any lookup, or the lookup fails with
 * NullPointerException.
 */
package com.jalrolia.rfabric.jasperreports.datasource.db;

import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.JdbcReportDataSource;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.client.JdbcReportDataSourceImpl;
import com.jalrolia.rfabric.auth.multitenant.MultiTenantDataSourceInfoService;
import com.jalrolia.rfabric.auth.multitenant.MultiTenantInfo;
import com.jalrolia.rfabric.jasperreports.datasource.ClientDataSourceService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation that pulls database connection properties from a database.
 * 
 */
public class DbClientDataSourceServiceImpl implements ClientDataSourceService {
	private static final Log LOG = LogFactory.getLog(DbClientDataSourceServiceImpl.class);
	
	private MultiTenantDataSourceInfoService multiTenantDataSourceInfoService;
	
	@Override
	public JdbcReportDataSource getDataSourceServiceForClient(String client) {
		return getDataSourceForTenant(multiTenantDataSourceInfoService.getTenantInfoByClientId(client));
	}

	/**
	 * A new data source object is created on every call, so two lookups for the same tenant return
	 * separate instances.
	 */
	private JdbcReportDataSource getDataSourceForTenant(MultiTenantInfo tenantInfo) {
		if (tenantInfo != null) { 
			JdbcReportDataSource ds = new JdbcReportDataSourceImpl();
			ds.setConnectionUrl(tenantInfo.getUrl());
			ds.setDriverClass(tenantInfo.getDriver());
			ds.setUsername(tenantInfo.getUsername());
			ds.setPassword(tenantInfo.getPassword());
			
			return ds;
		} else {
			// Null means no tenant matched, so callers must check for it rather than expect an
			// exception.
			return null;
		}
	}

	@Override
	public JdbcReportDataSource getDataSourceServiceForUser(String userId) {
		return getDataSourceForTenant(multiTenantDataSourceInfoService.getTenantInfoByUserId(userId));
	}

	public MultiTenantDataSourceInfoService getMultiTenantDataSourceInfoService() {
		return multiTenantDataSourceInfoService;
	}

	public void setMultiTenantDataSourceInfoService(MultiTenantDataSourceInfoService multiTenantDataSourceInfoService) {
		this.multiTenantDataSourceInfoService = multiTenantDataSourceInfoService;
	}
}
