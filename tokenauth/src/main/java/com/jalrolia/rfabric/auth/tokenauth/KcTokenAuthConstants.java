package com.jalrolia.rfabric.auth.tokenauth;

/**
 * Constants used by token authentication for Kuali systems.
 */
public final class KcTokenAuthConstants {
    /** AuthToken private token field representing KCID. */
    public static final String KCID = "KCID";
    /** AuthToken private token field representing ISPI. */
    public static final String ISPI = "ISPI";

    /** HTTP Session attribute working for client data structure. */
    public static final String CLIENT = "client";

    /** Service parameter representing a list of unit qualifiers. */
    public static final String UNIT_QUALIFIERS = "unitQualifiers";

    /** No construction! */
    private KcTokenAuthConstants() {
    }
}
