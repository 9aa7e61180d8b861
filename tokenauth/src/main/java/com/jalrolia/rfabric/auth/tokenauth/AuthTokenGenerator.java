package com.jalrolia.rfabric.auth.tokenauth;

import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Date;

/**
 * Generates AuthTokens of the following form:
 * hash <delimiter> timestamp <delimiter> nonce <delimiter> <data 1>[<delimiter> <data 2> ...]
 *
 * Where:
 *  - delimiter is ";"
 *  - hash is base64 encoded HMAC of the following concatenated values:
 *      timestamp <delimiter> nonce <delimiter> <data 1>[<delimiter> <data 2> ...]
 *  - timestamp should be the number of milliseconds since January 1, 1970 GMT
 *  - nonce represents a randomly generated integer
 *  - <data x> is any text "credentials" that are passed in to generateToken
 */
public class AuthTokenGenerator {
    // signature generation
    protected Signature signature = null;

    // secret used to generate the HMAC
    protected String secret = null;

    public AuthTokenGenerator() {
        signature = new Signature();
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Generates a new token.
     * @param credentials  credential values to include in the token, may be null
     * @return random token
     */
    public String generateToken(String[] credentials) {
        StringBuilder    sb        = new StringBuilder();
        // The nonce makes two tokens with identical credentials in the same millisecond differ.
        SecureRandom     rand      = new SecureRandom();
        int              nonce     = rand.nextInt();

        // Null credentials mean a token of just hash, timestamp and nonce.
        int  numFields = 0;
        if (credentials != null) {
            numFields = credentials.length;
        }

        sb.append((new Date()).getTime())
          .append(AuthToken.TOKEN_SEPARATOR)
          .append(nonce);
        for (int i = 0; i < numFields; i++) {
            // Values are appended unescaped; a ";" inside one would be split into two fields by
            // AuthToken and break validation.
            sb.append(AuthToken.TOKEN_SEPARATOR).append(credentials[i]);
        }
        String toSign = sb.toString();

        // calculate hmac

        try {
            // The HMAC covers everything after the hash, so the validator can rebuild it from the
            // parsed fields; a null secret is passed straight through.
            String hmac = signature.calculateRFC2104HMACWithEncoding(toSign, getSecret(), true);
            // The hash goes first, matching AuthToken's parts[0].
            return hmac + AuthToken.TOKEN_SEPARATOR + toSign;
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException("Invalid secret key", e);
        }
    }

    /**
     *
     * @param args  secret credential1 credential2 ...
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("Usage:\n\tjava " + AuthTokenGenerator.class.getName() + " <shared secret>" +
                    " [<credential 1> <credential 2> ...]");
            System.exit(1);
        }

        // With only a secret given this is a zero-length array, producing a token with no
        // credentials.
        String[] credentials = new String[args.length - 1];
        System.arraycopy(args, 1, credentials, 0, args.length - 1);

        AuthTokenGenerator generator = new AuthTokenGenerator();
        generator.setSecret(args[0]);

        try {
            String token = generator.generateToken(credentials);
            System.out.println(token);
        } catch (RuntimeException re) {
            System.err.println("Failed to generate token");
            re.printStackTrace();
            System.exit(1);
        }
    }
}
