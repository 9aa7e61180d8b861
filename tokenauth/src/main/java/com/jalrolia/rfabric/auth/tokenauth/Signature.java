package com.jalrolia.rfabric.auth.tokenauth;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Calculates the RFC 2104 HMAC that signs AuthTokens.
 */
public class Signature {
    /** HMAC algorithm shared by the generator and the validator. */
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    /**
     * @param data the text to sign
     * @param key the shared secret
     * @param urlSafe whether to encode with the URL-safe base64 alphabet ("-" and "_" instead of "+" and "/")
     * @return the base64-encoded HMAC of data under key
     * @throws InvalidKeyException if key is null, empty or unusable
     */
    public String calculateRFC2104HMACWithEncoding(String data, String key, boolean urlSafe) throws InvalidKeyException {
        // Checked here because SecretKeySpec would throw an unchecked IllegalArgumentException on
        // an empty key.
        if (key == null || key.isEmpty()) {
            throw new InvalidKeyException("secret key is empty");
        }
        final Mac mac;
        try {
            // A new Mac per call, since Mac instances are not thread-safe.
            mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        } catch (NoSuchAlgorithmException nsae) {
            throw new IllegalStateException(HMAC_SHA1_ALGORITHM + " is not available", nsae);
        }
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA1_ALGORITHM));
        // UTF-8 on both sides keeps signer and checker agreeing whatever the platform's default
        // charset.
        byte[] rawHmac = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));

        Base64.Encoder encoder = urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder();
        // 20 HMAC-SHA1 bytes give 28 characters, ending in one "=" of padding.
        return encoder.encodeToString(rawHmac);
    }
}
