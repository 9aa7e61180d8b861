/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.war.common;

import com.jaspersoft.jasperserver.api.common.domain.ExecutionContext;

import java.util.Locale;

public class JasperServerUtil {
    public static ExecutionContext getExecutionContext(Locale locale) {
        return new ExecutionContext();
    }
}
