/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl;

import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.TimeZone;

import javax.sql.DataSource;

/**
 * Hands a report a connection of a JDBC data source as its REPORT_CONNECTION parameter.
 */
public class JdbcDataSourceService implements ReportDataSourceService {
    private final DataSource dataSource;
    private Connection connection;

    /** The time zone is the reports' own; this stand-in keeps none. */
    public JdbcDataSourceService(DataSource dataSource, TimeZone timeZone) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    protected Connection createConnection() {
        try {
            return getDataSource().getConnection();
        } catch (SQLException e) {
            throw new RuntimeException("Could not open a connection", e);
        }
    }

    public void setReportParameterValues(Map parameterValues) {
        connection = createConnection();
        parameterValues.put("REPORT_CONNECTION", connection);
    }

    public void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                throw new RuntimeException("Could not close the connection", e);
            }
            connection = null;
        }
    }
}
