/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl;

import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.JdbcReportDataSource;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.ReportDataSource;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceService;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceServiceFactory;

import java.util.TimeZone;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Turns a JdbcReportDataSource into a service over a DataSource of its driver, URL and login.
 */
public class JdbcReportDataSourceServiceFactory implements ReportDataSourceServiceFactory {
    public ReportDataSourceService createService(ReportDataSource reportDataSource) {
        JdbcReportDataSource jdbcDataSource = (JdbcReportDataSource) reportDataSource;
        // Unpooled and new per call here; the server's factory pools connections per data source.
        DriverManagerDataSource dataSource = new DriverManagerDataSource();
        dataSource.setDriverClassName(jdbcDataSource.getDriverClass());
        dataSource.setUrl(jdbcDataSource.getConnectionUrl());
        dataSource.setUsername(jdbcDataSource.getUsername());
        dataSource.setPassword(jdbcDataSource.getPassword());
        return new JdbcDataSourceService(dataSource, TimeZone.getDefault());
    }
}
