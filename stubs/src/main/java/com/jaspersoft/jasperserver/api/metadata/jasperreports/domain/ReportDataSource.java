/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.metadata.jasperreports.domain;

/**
 * A data source that reports run on.
 */
public interface ReportDataSource {
}
