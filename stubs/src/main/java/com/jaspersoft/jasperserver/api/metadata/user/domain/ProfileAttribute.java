/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.metadata.user.domain;

/**
 * A name and value set on a user's profile.
 */
public class ProfileAttribute {
    private final String attrName;
    private final String attrValue;

    public ProfileAttribute(String attrName, String attrValue) {
        this.attrName = attrName;
        this.attrValue = attrValue;
    }

    public String getAttrName() {
        return attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }
}
