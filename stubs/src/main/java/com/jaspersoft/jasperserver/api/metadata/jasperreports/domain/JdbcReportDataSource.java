/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.metadata.jasperreports.domain;

/**
 * A report data source reached through a JDBC driver.
 */
public interface JdbcReportDataSource extends ReportDataSource {
    String getConnectionUrl();

    void setConnectionUrl(String connectionUrl);

    String getDriverClass();

    void setDriverClass(String driverClass);

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);
}
