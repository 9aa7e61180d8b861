/*
 * Tests the token round trip: tokens from the generator are parsed into named fields and accepted
 * by the validator. Tokens signed with another secret, tampered with, stamped out of time or
 * malformed are rejected. The package-level helpers are shared with the URL generator test.
 */
package com.jalrolia.rfabric.auth.tokenauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AuthTokenValidatorTest {
    static final String SECRET = "secret";
    /**
     * Names the credentials in the order they are passed to the generator, so 'alice' is read as
     * user and 'acme-east' as the client field.
     */
    static final List<String> FIELDS = Arrays.asList("user", KcTokenAuthConstants.CLIENT);

    static String generate(String secret, String... credentials) {
        AuthTokenGenerator generator = new AuthTokenGenerator();
        generator.setSecret(secret);
        return generator.generateToken(credentials);
    }

    static boolean isValid(String token) {
        // The second argument, 60000, is the time window that the timing test exercises: a token
        // stamped now passes, and one 120000 ms older or newer fails.
        return new AuthTokenValidator(SECRET, 60000).isValid(new AuthToken(token, FIELDS));
    }

    /** A token signed with the secret at the given time, as the generator would sign it then. */
    private static String signedAt(long timestamp) throws Exception {
        // Builds the signed text by hand so the timestamp can be chosen. The token is the HMAC of
        // this text, a semicolon, then the text itself.
        String toSign = timestamp + ";42;alice;acme-east";
        return new Signature().calculateRFC2104HMACWithEncoding(toSign, SECRET, true) + ";" + toSign;
    }

    @Test
    public void generatedTokenParsesAndIsValid() {
        String token = generate(SECRET, "alice", "acme-east");
        AuthToken authToken = new AuthToken(token, FIELDS);
        assertEquals("alice", authToken.getCredentialField("user"));
        assertEquals("acme-east", authToken.getCredentialField(KcTokenAuthConstants.CLIENT));
        assertTrue(isValid(token));
    }

    @Test
    public void otherSecretChangedCredentialOrTimeOutIsInvalid() throws Exception {
        assertFalse(isValid(generate("other secret", "alice", "acme-east")));
        // Changing a credential after signing leaves the HMAC computed over the old text, so
        // validation fails.
        assertFalse(isValid(generate(SECRET, "alice", "acme-east").replace(";acme-east", ";acme-west")));
        long now = System.currentTimeMillis();
        assertTrue(isValid(signedAt(now)));
        assertFalse(isValid(signedAt(now - 120000)));
        assertFalse(isValid(signedAt(now + 120000)));
    }

    @Test
    public void malformedTokenOrUnknownFieldIsRejected() {
        // A token with too few parts for the two fields, or an empty token, must be refused by the
        // constructor itself.
        for (String token : new String[] {"hash;123", "hash;123;42;alice", ""}) {
            try {
                new AuthToken(token, FIELDS);
                fail("accepted " + token);
            } catch (IllegalArgumentException expected) {
                // expected
            }
        }
        try {
            // Only field names given at parsing time can be read back.
            new AuthToken(generate(SECRET, "alice", "acme-east"), FIELDS).getCredentialField("KCID");
            fail("returned a field the token was not parsed with");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }
}
