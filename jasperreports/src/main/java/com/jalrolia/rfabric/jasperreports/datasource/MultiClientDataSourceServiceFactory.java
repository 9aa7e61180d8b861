/*
 * Hands JasperServer a MultiClientDataSourceService wired with the two injected collaborators.
 * createService ignores its ReportDataSource argument and builds a new instance each time, since
 * the real data source is chosen later from the current user. Both setters must run before
 * createService, because their values are passed into each new instance.
 */
package com.jalrolia.rfabric.jasperreports.datasource;

import com.jaspersoft.jasperserver.api.common.service.BeanForInterfaceImplementationFactory;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.ReportDataSource;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceService;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceServiceFactory;

public class MultiClientDataSourceServiceFactory implements ReportDataSourceServiceFactory {

    protected BeanForInterfaceImplementationFactory dataSourceServiceFactories;
    protected ClientDataSourceService clientDataSourceService;

    public ReportDataSourceService createDataSourceService() {
        // A fresh instance per call keeps one report's connection fields apart from another's.
        MultiClientDataSourceService mcdss = new MultiClientDataSourceService();
        mcdss.setDataSourceServiceFactories(dataSourceServiceFactories);
        mcdss.setClientDataSourceService(clientDataSourceService);
        return mcdss;
    }

    /**
     * The dataSource argument is not used; every call gets the same wiring.
     */
    public ReportDataSourceService createService(ReportDataSource dataSource) {
        //todo: ideally we would not create an object for every request
        return createDataSourceService();
    }

    public void setClientDataSourceService(ClientDataSourceService clientDataSourceService) {
        this.clientDataSourceService = clientDataSourceService;
    }

    public void setDataSourceServiceFactories(BeanForInterfaceImplementationFactory dataSourceServiceFactories) {
        this.dataSourceServiceFactories = dataSourceServiceFactories;
    }
}
