/*
 * Tests that the URL generator appends a token parameter to relative and absolute URLs. The tokens
 * are signed with the secret the validator tests use, and each one is checked with that shared
 * validator helper.
 */
package com.jalrolia.rfabric.auth.tokenauth;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class AuthTokenURLGeneratorTest {
    private static final String[] CREDENTIALS = {"alice", "acme-east"};

    private final AuthTokenURLGenerator urlGenerator = new AuthTokenURLGenerator();

    public AuthTokenURLGeneratorTest() {
        AuthTokenGenerator generator = new AuthTokenGenerator();
        generator.setSecret(AuthTokenValidatorTest.SECRET);
        urlGenerator.setTokenGenerator(generator);
    }

    /** Checks that the URL starts with the prefix and carries a valid token after it. */
    private static void assertCarriesValidToken(String prefix, String url) {
        assertTrue(url, url.startsWith(prefix + "authntoken="));
        assertTrue(AuthTokenValidatorTest.isValid(url.substring(prefix.length() + "authntoken=".length())));
    }

    @Test
    public void relativeURLIsRootedBeforeTheContextPath() {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/page.jsp");
        request.setServerName("reports.example.org");
        request.setServerPort(8080);
        request.setContextPath("/app");
        String url = urlGenerator.generateRelativeURL(request, "media/show.jsp", "id=7", CREDENTIALS);
        // The request has context path /app, yet the expected URL has only scheme, server and port
        // before the path, so the path is rooted at the server and not under /app.
        assertCarriesValidToken("http://reports.example.org:8080/media/show.jsp?id=7&", url);
    }

    @Test
    public void absoluteURLWithAndWithoutQuery() {
        assertCarriesValidToken("https://x.org/a.jsp?id=7&",
                urlGenerator.generateAbsoluteURL("https://x.org/a.jsp", "id=7", CREDENTIALS));
        // With a null query the URL ends in '?', and the token is its only parameter.
        assertCarriesValidToken("https://x.org/a.jsp?", urlGenerator.generateAbsoluteURL("https://x.org/a.jsp", null, CREDENTIALS));
    }
}
