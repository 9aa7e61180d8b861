/*
 * Checks both sources of client connection settings that JasperServerExample.clients builds: the
 * shipped XML file and an in-memory H2 tenant database, including how each answers an unknown
 * client or user.
 */
package com.jalrolia.rfabric.jasperreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolia.rfabric.jasperreports.datasource.ClientDataSourceService;
import com.jalrolia.rfabric.jasperreports.datasource.xml.XmlClientDataSourceServiceImpl;

import org.junit.Test;

public class ClientDataSourceServiceTest {
    /**
     * Relative to the working directory; clients prefixes it with file: before loading.
     */
    static final String DATA_SOURCE_FILE = "src/main/resources/datasources.xml";
    /** A tenant database in the shipped schema: acme_east, with alice as its user. */
    static final String TENANT_DATABASE = "jdbc:h2:mem:tenants;INIT=RUNSCRIPT FROM 'classpath:multitenant-schema.sql'"
            + "\\;INSERT INTO tenant VALUES ('acme_east', 'jdbc:h2:mem:acme_east', 'org.h2.Driver', 'sa', '')"
            + "\\;INSERT INTO tenant_user VALUES ('alice', 'acme_east')";

    /**
     * The XML service answers by client only, so a user lookup gives null.
     */
    @Test
    public void xmlFileGivesDataSourceByClient() {
        ClientDataSourceService clients = JasperServerExample.clients(DATA_SOURCE_FILE);
        assertEquals("jdbc:h2:mem:acme_west", clients.getDataSourceServiceForClient("acme_west").getConnectionUrl());
        assertEquals("org.h2.Driver", clients.getDataSourceServiceForClient("acme_west").getDriverClass());
        assertNull(clients.getDataSourceServiceForUser("alice"));
    }

    /**
     * The XML service throws for an unknown client, while the tenant database gives null for one.
     */
    @Test(expected = IllegalArgumentException.class)
    public void xmlFileRejectsUnknownClient() {
        JasperServerExample.clients(DATA_SOURCE_FILE).getDataSourceServiceForClient("globex");
    }

    /**
     * init needs setDataSourceFile to have been called first.
     */
    @Test(expected = IllegalStateException.class)
    public void xmlServiceWithoutFileFailsToStart() {
        new XmlClientDataSourceServiceImpl().init();
    }

    @Test
    public void tenantDatabaseGivesDataSourceByClientAndByUser() {
        // The escaped semicolons separate the INIT statements, so H2 runs the schema script and
        // both inserts when it opens the database.
        ClientDataSourceService clients = JasperServerExample.clients(TENANT_DATABASE);
        assertEquals("jdbc:h2:mem:acme_east", clients.getDataSourceServiceForClient("acme_east").getConnectionUrl());
        // alice reaches acme_east through the tenant_user join, so that row's username sa comes
        // back.
        assertEquals("sa", clients.getDataSourceServiceForUser("alice").getUsername());
        assertNull(clients.getDataSourceServiceForClient("globex"));
        assertNull(clients.getDataSourceServiceForUser("mallory"));
    }
}
