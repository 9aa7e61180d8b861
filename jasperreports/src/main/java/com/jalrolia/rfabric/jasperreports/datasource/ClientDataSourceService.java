package com.jalrolia.rfabric.jasperreports.datasource;

import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.JdbcReportDataSource;

/**
 * <p>Java version of what we typically write in a bean definition to
 * associate a given client with a valid JDBC Datasource.</p>
 *
 */
public interface ClientDataSourceService {

    /**
     * Returns the data source for a client (tenant) id, or null when there is none.
     */
    public JdbcReportDataSource getDataSourceServiceForClient(String clientId);

    /**
     * Returns a data source chosen by user id, or null so that the caller falls back to a tenant
     * lookup.
     */
    public JdbcReportDataSource getDataSourceServiceForUser(String userId);

}
