/*
 * Supplies report JDBC connections by choosing a data source for the user in the Spring Security
 * context. getDataSourceService asks the ClientDataSourceService for a JdbcReportDataSource, first
 * by user name and then by tenant id. It wraps the result in a JdbcDataSourceService built by the
 * factory found in dataSourceServiceFactories. setReportParameterValues opens a connection from
 * that service and stores it as the REPORT_CONNECTION parameter. closeConnection then closes the
 * connection and the service. Both are held in fields between these calls, so closeConnection must
 * run on the same instance after setReportParameterValues.
 */
package com.jalrolia.rfabric.jasperreports.datasource;

import com.jaspersoft.jasperserver.api.common.service.BeanForInterfaceImplementationFactory;
import com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl.JdbcDataSourceService;
import com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl.JdbcReportDataSourceServiceFactory;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.JdbcReportDataSource;
import com.jaspersoft.jasperserver.api.metadata.user.domain.ProfileAttribute;
import com.jaspersoft.jasperserver.api.metadata.user.domain.TenantQualified;
import com.jaspersoft.jasperserver.api.metadata.user.domain.User;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.context.SecurityContextHolder;

/**
 * A data source that delivers JDBC connections based on the currently connected user
 *
 */
public class MultiClientDataSourceService extends JdbcDataSourceService {

    private static final Log LOG = LogFactory.getLog(MultiClientDataSourceService.class);

    protected BeanForInterfaceImplementationFactory dataSourceServiceFactories;
    protected ClientDataSourceService clientDataSourceService;
    /**
     * Per-user service resolved in setReportParameterValues and closed again by closeConnection.
     */
    protected JdbcDataSourceService jdbcDataSourceService;
    /**
     * Connection opened by setReportParameterValues or createConnection and released by
     * closeConnection.
     */
    protected Connection dbConnection;

    /**
     * No DataSource or time zone goes to the superclass; the data source is resolved per call
     * through the overridden getDataSource.
     */
    public MultiClientDataSourceService() {
        super(null, null);
    }

    public MultiClientDataSourceService(DataSource dataSource, TimeZone timezone)
    {
        super(dataSource, timezone);
    }


    public void setDataSourceServiceFactories(BeanForInterfaceImplementationFactory dataSourceServiceFactories) {
        if ( LOG.isTraceEnabled() ) {
            LOG.trace("setDataSourceServiceFactories(BeanForInterfaceImplementationFactory " + dataSourceServiceFactories + ")");
        }
        this.dataSourceServiceFactories = dataSourceServiceFactories;
    }

    @SuppressWarnings({"unchecked", "cast"})
    public void setReportParameterValues(Map parameterValues) {
        if ( LOG.isTraceEnabled() ) {
            LOG.trace("setReportParameterValues(Map " + parameterValues + ")");
        }

        // add the REPORT_CONNECTION parameter

        jdbcDataSourceService = getDataSourceService();

        // When no data source is mapped for the user, the parameter map is left unchanged.
        if ( jdbcDataSourceService != null ) {
            try {
                // The connection is kept in a field so closeConnection can release it after the
                // report runs; a SQLException is rethrown unchecked, which stops the report.
                dbConnection = jdbcDataSourceService.getDataSource().getConnection();
                parameterValues.put("REPORT_CONNECTION", dbConnection);
            } catch ( SQLException sqle ) {
                LOG.error("Failed to set connection parameter",sqle);
                throw new RuntimeException("Failed to set connection parameter", sqle);
            }
        }
    }

    private JdbcDataSourceService getDataSourceService()
    {
        JdbcDataSourceService jdbcDataSourceService = null;

        // determine whether there is a user and obtain what tenant it is associated to
        User user = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if ( user != null ) {
            // The user-level mapping is tried first; the tenant lookup runs only when it yields
            // nothing.
            jdbcDataSourceService = getRepositoryDatasourceByUserId(user.getUsername());
            if (jdbcDataSourceService == null ){
                // this is the hard way
                String tenantId = ((TenantQualified)user).getTenantId();
                // A tenant id set on the User itself takes precedence over profile attributes.
                if (tenantId != null ) {
                    LOG.trace( user.getUsername() + " maps to Jasper Enterprise Organization: " + tenantId );
                } else {
                    // using the poor man's multi-tenancy
                    for(Object element : user.getAttributes()){
                        ProfileAttribute attribute = (ProfileAttribute) element;
                        // Names are compared case-insensitively and later matches overwrite
                        // earlier ones, so attributes TENANT=a then tenant=b give tenant b.
                        if("TENANT".equalsIgnoreCase(attribute.getAttrName())){
                            tenantId = attribute.getAttrValue();
                        }
                    }
                }
                if (tenantId != null ) {
                    LOG.trace( user.getUsername() + " maps to poor man's tenant: " + tenantId );
                    jdbcDataSourceService = getRepositoryDatasourceByTenantId(tenantId);
                }else {
                    LOG.error("Could not determine tenantId for user: " + user.getUsername());
                }
            }
            // Failure is only logged; the caller receives null.
            if(jdbcDataSourceService == null){
                LOG.error("Unable to find data source for " + user.getUsername());
            }
        } else {
            LOG.trace("User object is null!");
        }
        return jdbcDataSourceService;
    }

    /**
     * Default destructor.  I obtain a connection object with each report, I have to call close on the closeConnection hook.
     */
    @Override
    public void closeConnection()
    {
        // The held connection is closed first, then the per-user service; a failed close is logged
        // and does not stop the service from being closed.
        try {
            if (dbConnection != null){
                dbConnection.close();
            }
        } catch (SQLException e) {
            LOG.error("unexpected error closing DB connection",e);
        }

        if ( jdbcDataSourceService != null ) {
            jdbcDataSourceService.closeConnection();
        }
    }

    /**
     * Java version of what we typically write in a bean definition to
     * associate a given tenant with a valid JDBC Datasource.
     */
    public JdbcDataSourceService getRepositoryDatasourceByTenantId(String tenant){
        // A null data source from the client service passes through as a null service.
        JdbcReportDataSource datasource = getClientDataSourceService().getDataSourceServiceForClient(tenant);
        return getClientDataSourceService(datasource);
    }

    public JdbcDataSourceService getRepositoryDatasourceByUserId(String userId){
        JdbcReportDataSource datasource = getClientDataSourceService().getDataSourceServiceForUser(userId);
        return getClientDataSourceService(datasource);
    }

    private JdbcDataSourceService getClientDataSourceService(JdbcReportDataSource datasource){
        // Missing factory configuration throws before the data source is checked, so even users
        // without a mapping hit this error.
        if (this.dataSourceServiceFactories == null)
        {
            LOG.fatal("no data source service set");
            throw new IllegalStateException("no data source service set");
        }
        if (datasource != null)
        {
            // The factory registered for JdbcReportDataSource builds a new JdbcDataSourceService
            // around the mapped data source on every call.
            JdbcReportDataSourceServiceFactory factory = (JdbcReportDataSourceServiceFactory) this.dataSourceServiceFactories.getBean(JdbcReportDataSource.class);
            return (JdbcDataSourceService) factory.createService(datasource);
        }
        return null;
    }

    public ClientDataSourceService getClientDataSourceService() {
        return clientDataSourceService;
    }

    public void setClientDataSourceService(ClientDataSourceService clientDataSourceService) {
        this.clientDataSourceService = clientDataSourceService;
    }


    /**
     * Opens a connection from the data source of the current user.
     */
    protected Connection createConnection()
    {
        LOG.trace("createConnection()");

        try {
            // getDataSource here is the override below, so the connection comes from the current
            // user's data source, not the superclass's.
            dbConnection = getDataSource().getConnection();
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new RuntimeException("Failed to create connection", e);
        }

        return dbConnection;
    }

    /**
     * Overrides JdbcDataSourceService to work with what is in scope
     */
    @Override
    public DataSource getDataSource(){
        // The user's service is resolved afresh on each call rather than taken from the field set
        // in setReportParameterValues; null means no mapping.
        JdbcDataSourceService jdbcDataSourceService = getDataSourceService();
        if ( jdbcDataSourceService != null ) {
            return jdbcDataSourceService.getDataSource();
        } else {
            return null;
        }


    }




}
