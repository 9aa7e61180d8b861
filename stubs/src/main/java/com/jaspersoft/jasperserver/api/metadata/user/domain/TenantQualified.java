/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.metadata.user.domain;

/**
 * Something that belongs to an organization (tenant) of the server.
 */
public interface TenantQualified {
    /** @return the organization id, or null outside any organization */
    String getTenantId();
}
