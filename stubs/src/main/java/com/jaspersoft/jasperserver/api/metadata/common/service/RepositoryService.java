/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.metadata.common.service;

import com.jaspersoft.jasperserver.api.common.domain.ExecutionContext;

/**
 * The server's repository of resources by URI; the server hands it in.
 */
public interface RepositoryService {
    /** @return the resource stored at uri, or null when there is none */
    Object getResource(ExecutionContext context, String uri);
}
