/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.metadata.jasperreports.service;

import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.ReportDataSource;

public interface ReportDataSourceServiceFactory {
    ReportDataSourceService createService(ReportDataSource dataSource);
}
