/*
 * Runs reports through the two data source factories as the server would, checking which database
 * each connects to and that the connection is closed afterwards. The switching factory is driven
 * by a token login; the per-user factory by the principal alone, found through the tenant
 * database's user table, the user's tenant id or a TENANT profile attribute.
 */
package com.jalrolia.rfabric.jasperreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceService;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceServiceFactory;
import com.jaspersoft.jasperserver.api.metadata.user.domain.ProfileAttribute;
import com.jaspersoft.jasperserver.api.metadata.user.domain.impl.client.MetadataUserDetails;
import com.jalrolia.rfabric.auth.tokenauth.springsecurity.AuthTokenAuthentication;
import com.jalrolia.rfabric.jasperreports.datasource.ClientDataSourceService;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.context.SecurityContextHolder;

public class ReportConnectionTest {
    /**
     * JUnit makes a new instance per test, so each test reads the shipped XML file afresh.
     */
    private final ClientDataSourceService xmlClients = JasperServerExample.clients(ClientDataSourceServiceTest.DATA_SOURCE_FILE);

    @After
    public void logOut() {
        // Logins live in the security context; clearing it keeps one test's login out of the next.
        SecurityContextHolder.clearContext();
    }

    /** Runs a report through the factory as the server does: the REPORT_CONNECTION's URL, checked closed after. */
    private static String reportConnectionURL(ReportDataSourceServiceFactory factory) throws Exception {
        ReportDataSourceService service = factory.createService(null);
        Map<String, Object> parameters = new HashMap<String, Object>();
        service.setReportParameterValues(parameters);
        Connection connection = (Connection) parameters.get("REPORT_CONNECTION");
        // Read before closeConnection, since the metadata needs the connection open.
        String url = connection.getMetaData().getURL();
        assertFalse(connection.isClosed());
        service.closeConnection();
        assertTrue(connection.isClosed());
        return url;
    }

    private static void logInAs(MetadataUserDetails user) {
        // No token: the per-user factory goes by the principal set here.
        AuthTokenAuthentication login = new AuthTokenAuthentication(null);
        login.setPrincipal(user);
        SecurityContextHolder.getContext().setAuthentication(login);
    }

    @Test
    public void switchingFactoryConnectsToTheTokenClientsRepositoryDataSource() throws Exception {
        JasperServerExample.login(TokenLoginTest.token("alice", "acme-east"), null);
        assertEquals("jdbc:h2:mem:acme_east", reportConnectionURL(JasperServerExample.switchingFactory(xmlClients)));
    }

    @Test
    public void switchingFactoryWithoutLoginPutsNoConnection() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        JasperServerExample.switchingFactory(xmlClients).createService(null).setReportParameterValues(parameters);
        // Not even a null value: the key must be absent.
        assertFalse(parameters.containsKey("REPORT_CONNECTION"));
    }

    @Test
    public void perUserFactoryConnectsByUserIdTenantIdOrTenantAttribute() throws Exception {
        logInAs(new MetadataUserDetails("alice", null));
        // alice has no tenant id or attribute; the tenant database finds her through tenant_user.
        assertEquals("jdbc:h2:mem:acme_east", reportConnectionURL(JasperServerExample.perUserFactory(
                JasperServerExample.clients(ClientDataSourceServiceTest.TENANT_DATABASE))));

        MetadataUserDetails bob = new MetadataUserDetails("bob", null);
        bob.setTenantId("acme_west");
        logInAs(bob);
        // The XML service knows no users, so bob's tenant id picks acme_west.
        assertEquals("jdbc:h2:mem:acme_west", reportConnectionURL(JasperServerExample.perUserFactory(xmlClients)));

        MetadataUserDetails carol = new MetadataUserDetails("carol", null);
        // carol has no tenant id; her TENANT profile attribute picks acme_east.
        carol.getAttributes().add(new ProfileAttribute("TENANT", "acme_east"));
        logInAs(carol);
        assertEquals("jdbc:h2:mem:acme_east", reportConnectionURL(JasperServerExample.perUserFactory(xmlClients)));
    }
}
