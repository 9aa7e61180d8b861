package com.jalrolia.rfabric.auth.tokenauth;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validates tokens created by AuthTokenGenerator.
 */
public class AuthTokenValidator {
    // logging
    private static final Log LOG = LogFactory.getLog(AuthTokenValidator.class);

    /** Number of milliseconds after which token expires and is no longer valid. */
    private static final long DFT_TIMEOUT = 60000;

    // signature generation
    protected transient Signature signature = new Signature();
    // secret used to generate the HMAC
    protected transient String secret = null;

    /** Number of milliseconds after which token expires and is no longer valid. */
    protected transient long timeout = DFT_TIMEOUT;

    /**
     * No argument constructor needed so validator can be instantiated by Spring.
     */
    public AuthTokenValidator() {
        // intentionally empty
    }

    /**
     * @param secret key shared between the server that issues authentication tokens and the server that
     *               validates them; used to create and validate signature
     * @param timeout number of milliseconds after which the token expires
     */
    public AuthTokenValidator(String secret, long timeout) {
        setSecret(secret);
        setTimeout(timeout);
    }

    /**
     * @return the secret key used to generate and validate signatures
     */
    public String getSecret() {
        return secret;
    }

    /**
     * @param secret the secret key used to generate and validate signatures
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * @return number of milliseconds after which token expires and is no longer valid.
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * @param timeout number of milliseconds after which token expires and is no longer valid.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * @param token token to be checked
     * @return true if token has timed out
     */
    protected boolean hasTimedOut(AuthToken token) {
        final long now = (new Date()).getTime();
        final long tokenTime = token.getTimestamp().getTime();

        // the token has timed out if it is older than the timeout or dated further ahead than the timeout
        return Math.abs(now - tokenTime) > timeout;
    }

    /**
     * Checks whether timestamp is valid and only then generates and compares signatures.
     * @param authToken token to be verified
     * @return whether token is valid
     */
    public boolean isValid(AuthToken authToken) {
        // The expiry check runs before any HMAC work, so stale tokens are rejected without
        // hashing; a token exactly timeout ms old still passes since the comparison is strict.
        if (hasTimedOut(authToken)) {
            LOG.warn("Token has timed out: " + authToken.toString());
            return false;
        }

        final String message = authToken.getHashableFields();
        LOG.trace("hashable fields: " + message);

        // generate a hash compare with the token's hash
        final String hmac;
        try {
            // The message is rebuilt from parsed fields, so any credential field list differing
            // from the generator's order or count gives a different HMAC.
            hmac = signature.calculateRFC2104HMACWithEncoding(message, secret, true);
        } catch (InvalidKeyException ike) {
            LOG.error("Failed to validate token: " + authToken, ike);
            // A bad key is a configuration fault, so it surfaces as an exception rather than
            // returning false for every token.
            throw new IllegalStateException("Invalid key used for hashing", ike);
        }

        final String tokenHash = authToken.getHash();
        if (tokenHash == null) {
            return false;
        }
        // Constant-time comparison so timing does not reveal how many leading bytes of the hash
        // matched.
        return MessageDigest.isEqual(hmac.getBytes(StandardCharsets.UTF_8),
                tokenHash.getBytes(StandardCharsets.UTF_8));
    }
}
