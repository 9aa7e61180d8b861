/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.common.domain;

/**
 * The context of a call into the server's services.
 */
public class ExecutionContext {
}
