package com.jalrolia.rfabric.auth.tokenauth;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class which makes authentication token data available via get() methods.
 *
 * The basic format of the token should be:
 * hash <delimiter> timestamp <delimiter> nonce <delimiter> <credential1>[<delimiter> credential2 ...]
 *
 */
public class AuthToken {
    /** Separates token fields. */
    public static final String TOKEN_SEPARATOR = ";";

    /** Whole token string. */
    private String token = null;
    /** HMAC result that should be base64-encoded. */
    private String hash = null;
    /**  Timestamp indicating when the token was generated. */
    private Date timestamp = null;
    /** Nonce field. */
    private String nonce = null;
    /** Map of optional credentials names to values. */
    private Map<String, String> credentials = null;
    /** List of credential fields names whose values should be included in hashable fields. */
    private List<String> credentialFields = null;

    /**
     * Parses the fields from the text representation.
     * @param token the raw token
     * @param credentialFields names of the credential fields that should be parsed
     *                         in the order they should be mapped to positions within the token
     */
    public AuthToken(String token, List<String> credentialFields) {
        this.credentialFields = credentialFields;

        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("token is empty");
        }
        this.token = token;

        // Throws NullPointerException if credentialFields is null, even though the field was
        // already assigned.
        credentials = new HashMap<String, String>(credentialFields.size());

        // The separator is used as a regex; ";" has no special meaning, so it splits literally. A
        // credential value containing ";" shifts every later field.
        String[] parts = token.split(TOKEN_SEPARATOR);
        // String.split drops trailing empty strings, so a token ending in empty credential fields
        // has fewer parts and is rejected here; a minimum of 3 covers hash, timestamp and nonce.
        if (parts == null || parts.length < 3 + credentialFields.size()) {
            throw new IllegalArgumentException("malformed token - it does not contain enough fields");
        }

        hash = parts[0];
        // A non-numeric timestamp throws NumberFormatException, not IllegalArgumentException's
        // message above, though it is a subclass.
        timestamp = new Date(Long.parseLong(parts[1]));
        nonce = parts[2];

        for (int i = 0; i < credentialFields.size(); i++) {
            // Credential i maps to part 3+i; extra trailing parts beyond the listed fields are
            // ignored and not hashed.
            credentials.put(credentialFields.get(i), parts[3 + i]);
        }
    }

    /**
     * @return hash string that can be base64-decoded for byte sequence representation
     */
    public String getHash() {
        return hash;
    }

    /**
     * Returns the value of the specified optional credential field.
     * @param fieldName the name of the credential value to be returned
     * @throws IllegalArgumentException if the field was not provided within the token
     */
    public String getCredentialField(String fieldName) {
        if (!credentials.containsKey(fieldName)) {
            throw new IllegalArgumentException(fieldName + " is not defined for this AuthToken");
        }

        return credentials.get(fieldName);
    }

    /**
     * @return the date/time the token was generated
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * @return nonce string
     */
    public String getNonce() {
        return nonce;
    }

    /**
     * Rebuilds the hashable fields into a string.
     */
    public String getHashableFields() {
        StringBuilder sb = new StringBuilder();
        // Must match the order the generator signs: timestamp, nonce, then credentials, joined by
        // the same separator, or the HMAC never matches.
        sb.append(timestamp.getTime())
          .append(TOKEN_SEPARATOR)
          .append(nonce);

        for (String fieldName : credentialFields) {
           sb.append(TOKEN_SEPARATOR).append(getCredentialField(fieldName));
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return token;
    }

    @Override
    public boolean equals(Object that) {
        // Equality uses only the raw token string, and so does hashCode.
        return that != null && that instanceof AuthToken && token != null && token.equals(((AuthToken)that).token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }
}
