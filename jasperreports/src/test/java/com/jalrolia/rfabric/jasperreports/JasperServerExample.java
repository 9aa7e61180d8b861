/*
 * Plays JasperReports Server's part around the plug-in from the command line: it builds the
 * clients' connection settings, parses a token and checks its signature against the secret, logs
 * it in onto a Jasper user in the security context, then runs a report through the switching
 * factory and the per-user factory. The tests call clients, login, switchingFactory and
 * perUserFactory directly, so a change to them changes what the tests check.
 */
package com.jalrolia.rfabric.jasperreports;

import com.jaspersoft.jasperserver.api.common.service.BeanForInterfaceImplementationFactory;
import com.jaspersoft.jasperserver.api.engine.jasperreports.service.impl.JdbcReportDataSourceServiceFactory;
import com.jaspersoft.jasperserver.api.metadata.common.service.RepositoryService;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.domain.JdbcReportDataSource;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceService;
import com.jaspersoft.jasperserver.api.metadata.jasperreports.service.ReportDataSourceServiceFactory;
import com.jaspersoft.jasperserver.api.metadata.user.domain.impl.client.MetadataUserDetails;
import com.jalrolia.rfabric.auth.multitenant.MultiTenantDataSourceInfoService;
import com.jalrolia.rfabric.auth.tokenauth.AuthToken;
import com.jalrolia.rfabric.auth.tokenauth.AuthTokenValidator;
import com.jalrolia.rfabric.auth.tokenauth.KcTokenAuthConstants;
import com.jalrolia.rfabric.auth.tokenauth.springsecurity.AuthTokenAuthentication;
import com.jalrolia.rfabric.jasperreports.auth.AuthTokenAuthenticationUtil;
import com.jalrolia.rfabric.jasperreports.auth.JasperSingleUserDetailProvider;
import com.jalrolia.rfabric.jasperreports.auth.JasperUserDetailProvider;
import com.jalrolia.rfabric.jasperreports.datasource.ClientDataSourceService;
import com.jalrolia.rfabric.jasperreports.datasource.MultiClientDataSourceServiceFactory;
import com.jalrolia.rfabric.jasperreports.datasource.db.DbClientDataSourceServiceImpl;
import com.jalrolia.rfabric.jasperreports.datasource.xml.XmlClientDataSourceServiceImpl;
import com.jalrolia.rfabric.jasperreports.dbswitcher.SwitchingDataSourceFactory;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UserDetailsService;

/**
 * Example that does JasperReports Server's part for the plug-in: a token login onto a Jasper user,
 * then a report run through each data source factory.
 * Arguments: {@code <secret> <clients> <token> [<single user>]}, where clients is a data source XML
 * file or the jdbc: URL of a tenant database, and the token carries the credentials user and client.
 */
public class JasperServerExample {
    /**
     * Names of the token's credential fields, matched by position to its values: TokenLoginTest
     * generates {user, client} in this order, login reads "user" and main reads the client field.
     */
    static final List<String> CREDENTIAL_FIELDS = Arrays.asList("user", KcTokenAuthConstants.CLIENT);

    /** The server's user repository: every name is a user with the authority ROLE_USER. */
    static final UserDetailsService USERS = name ->
            new MetadataUserDetails(name, new GrantedAuthority[] {new GrantedAuthorityImpl("ROLE_USER")});

    /** The server's data source service factories: the JDBC one for every JdbcReportDataSource. */
    static final BeanForInterfaceImplementationFactory DATA_SOURCE_SERVICE_FACTORIES = itfClass ->
            JdbcReportDataSource.class.isAssignableFrom(itfClass) ? new JdbcReportDataSourceServiceFactory() : null;

    /**
     * Settings are built first, so a bad XML file fails before the token is looked at; both report
     * runs need the login already in the security context.
     */
    public static void main(String[] args) throws Exception {
        // Secret, settings source and token are required; the single user is optional.
        if (args.length < 3) {
            System.out.println("Usage: " + JasperServerExample.class.getName()
                    + " <secret> <data source XML file | tenant database jdbc: URL> <token> [<single user>]");
            System.exit(1);
        }
        ClientDataSourceService clients = clients(args[1]);
        AuthToken token;
        try {
            // A malformed token makes the constructor throw IllegalArgumentException, which is
            // reported instead of a stack trace.
            token = new AuthToken(args[2], CREDENTIAL_FIELDS);
        } catch (IllegalArgumentException iae) {
            System.out.println("token refused: " + iae.getMessage());
            System.exit(1);
            // Never reached after exit, but the compiler does not know System.exit never returns,
            // and without this token would not be definitely assigned below.
            return;
        }
        AuthTokenValidator validator = new AuthTokenValidator();
        validator.setSecret(args[0]);
        if (!validator.isValid(token)) {
            System.out.println("token refused: invalid or timed out");
            System.exit(1);
        }

        AuthTokenAuthentication login = login(token, args.length > 3 ? args[3] : null);
        System.out.println("login: " + login.getName() + ", principal: " + ((UserDetails) login.getPrincipal()).getUsername()
                + ", authorities: " + Arrays.toString(login.getAuthorities()));
        // Read back through the security context rather than from token, which shows that login
        // put the token there.
        System.out.println("client read back: "
                + AuthTokenAuthenticationUtil.getCurrentAuthToken().getCredentialField(KcTokenAuthConstants.CLIENT));

        runReport("switching data source", switchingFactory(clients));
        runReport("per-user data source", perUserFactory(clients));
    }

    /** The clients' connection settings, from a data source XML file or a tenant database URL. */
    static ClientDataSourceService clients(String source) {
        // A jdbc: prefix selects the tenant database; anything else is a file path, so
        // src/main/resources/datasources.xml becomes the resource
        // file:src/main/resources/datasources.xml.
        if (source.startsWith("jdbc:")) {
            MultiTenantDataSourceInfoService tenants = new MultiTenantDataSourceInfoService();
            // Spring's DriverManagerDataSource does no pooling: each lookup opens a new connection
            // to source.
            tenants.setDataSource(new DriverManagerDataSource(source));
            DbClientDataSourceServiceImpl dbClients = new DbClientDataSourceServiceImpl();
            dbClients.setMultiTenantDataSourceInfoService(tenants);
            return dbClients;
        }
        XmlClientDataSourceServiceImpl xmlClients = new XmlClientDataSourceServiceImpl();
        xmlClients.setDataSourceFile("file:" + source);
        xmlClients.setResourceLoader(new DefaultResourceLoader());
        // init must come after both setters; ClientDataSourceServiceTest shows it throws
        // IllegalStateException when no file is set.
        xmlClients.init();
        return xmlClients;
    }

    /** Logs the token in, onto its user or onto the single user when one is given. */
    static AuthTokenAuthentication login(AuthToken token, String singleUser) {
        // The token becomes the authentication's credentials, which is where
        // AuthTokenAuthenticationUtil finds it again.
        AuthTokenAuthentication login = new AuthTokenAuthentication(token);
        String userId = token.getCredentialField("user");
        if (singleUser == null) {
            JasperUserDetailProvider provider = new JasperUserDetailProvider();
            provider.setUserDetailsService(USERS);
            // As TokenLoginTest checks, this makes USERS' user for userId the principal, copies
            // its authorities and links the user back to this login.
            provider.populateUserDetails(userId, login);
        } else {
            JasperSingleUserDetailProvider provider = new JasperSingleUserDetailProvider();
            provider.setUserDetailsService(USERS);
            provider.setUser(singleUser);
            // The login keeps the token user's name, but the principal is singleUser's details, as
            // TokenLoginTest checks with bob and reportviewer.
            provider.populateUserDetails(userId, login);
        }
        // Both report factories and getCurrentAuthToken read the login from here; the tests clear
        // the context afterwards so it does not carry over.
        SecurityContextHolder.getContext().setAuthentication(login);
        return login;
    }

    /** The switching factory, with a repository serving at /jalroLia/name the data source of client name. */
    static SwitchingDataSourceFactory switchingFactory(ClientDataSourceService clients) {
        // The URI /jalroLia/acme_west gives client acme_west; other URIs give null. For a name the
        // XML service does not know, the lookup throws instead of giving null.
        RepositoryService repository = (context, uri) ->
                uri.startsWith("/jalroLia/") ? clients.getDataSourceServiceForClient(uri.substring("/jalroLia/".length())) : null;
        SwitchingDataSourceFactory factory = new SwitchingDataSourceFactory();
        factory.setRepositoryService(repository);
        // Only JdbcReportDataSource types get a service factory; any other type gives null.
        factory.setDataSourceServiceFactories(DATA_SOURCE_SERVICE_FACTORIES);
        return factory;
    }

    /**
     * Has no repository: the settings are looked up through clients by the logged-in user, as
     * ReportConnectionTest shows.
     */
    static MultiClientDataSourceServiceFactory perUserFactory(ClientDataSourceService clients) {
        MultiClientDataSourceServiceFactory factory = new MultiClientDataSourceServiceFactory();
        factory.setClientDataSourceService(clients);
        factory.setDataSourceServiceFactories(DATA_SOURCE_SERVICE_FACTORIES);
        return factory;
    }

    private static void runReport(String name, ReportDataSourceServiceFactory factory) {
        // No report data source is handed in; ReportConnectionTest shows both factories still give
        // a connection from the login alone.
        ReportDataSourceService service = factory.createService(null);
        Map<String, Object> parameters = new HashMap<String, Object>();
        try {
            service.setReportParameterValues(parameters);
            // Without a login the switching factory leaves the key out, and this prints no
            // REPORT_CONNECTION.
            Connection connection = (Connection) parameters.get("REPORT_CONNECTION");
            System.out.println(name + ": " + (connection == null ? "no REPORT_CONNECTION"
                    : "REPORT_CONNECTION to " + connection.getMetaData().getURL()));
        } catch (Exception e) {
            System.out.println(name + ": error: " + e.getMessage());
        } finally {
            // Closes whatever setReportParameterValues opened, also after an error, so the second
            // run starts without it.
            service.closeConnection();
        }
    }
}
