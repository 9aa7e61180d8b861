/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.metadata.jasperreports.service;

import java.util.Map;

/**
 * Hands a report run its data, through its parameters, and releases it afterwards.
 */
public interface ReportDataSourceService {
    void setReportParameterValues(Map parameterValues);

    void closeConnection();
}
