/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.metadata.user.domain;

import java.util.List;

/**
 * A user of the server, with its profile attributes.
 */
public interface User {
    String getUsername();

    /** @return the user's ProfileAttribute objects */
    List getAttributes();
}
