package com.jalrolia.rfabric.auth.tokenauth;

import javax.servlet.http.HttpServletRequest;

/**
 * Generates urls with authntoken query parameters for paths that need
 * to be accessed by jsps/etc. deployed in other containers.
 */
public class AuthTokenURLGenerator {
    /** token generator bean */
    protected AuthTokenGenerator tokenGenerator = null;

    public AuthTokenGenerator getTokenGenerator() {
        return tokenGenerator;
    }

    public void setTokenGenerator(AuthTokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
    }

    /**
     * Generates a url with embedded authntoken, rooted at the part of the request URL that precedes
     * the context path.
     * @param request  HTTP request
     * @param path  file that is being linked to
     * @param query existing query string (without leading "?")
     * @param credentials unique data that's unique to the resource being requested (e.g. for media, an id corresponding to database entry)
     * @return url pointing to file and that's authorized for the duration specified in AuthTokenValidator
     */
    public String generateRelativeURL(HttpServletRequest request, String path, String query, String[] credentials) {
        String token = getTokenGenerator().generateToken(credentials);

        String contextPath = request.getContextPath();
        String requestURL = request.getRequestURL().toString();
        // Assumes the context path occurs in the URL; if indexOf returns -1, substring throws.
        // With an empty context path, endPos is 0 and relativeRoot is empty.
        int endPos = requestURL.indexOf(contextPath);
        String relativeRoot = requestURL.substring(0, endPos);

        StringBuilder urlSb = new StringBuilder();
        // path gets a leading "/", so passing one already yields "//".
        urlSb.append(relativeRoot).append('/').append(path).append('?');
        if (query != null && query.length() > 0) {
            urlSb.append(query).append('&');
        }
        // The token is appended unencoded: its hash uses the URL-safe base64 alphabet, while the ";"
        // separators and the credential values appear raw in the query string.
        urlSb.append("authntoken=").append(token);

        return urlSb.toString();
    }

    /**
     *
     * @param path  file that is being linked to
     * @param query existing query string (without leading "?")
     * @param credentials unique data that's unique to the resource being requested (e.g. for media, an id corresponding to database entry)
     * @return url pointing to file and that's authorized for the duration specified in AuthTokenValidator
     */
    public String generateAbsoluteURL(String path, String query, String[] credentials) {
        String token = getTokenGenerator().generateToken(credentials);

        StringBuilder urlSb = new StringBuilder();
        // A "?" is always appended, so a path already carrying a query gets a second one.
        urlSb.append(path).append('?');
        if (query != null && query.length() > 0) {
            urlSb.append(query).append('&');
        }
        urlSb.append("authntoken=").append(token);

        return urlSb.toString();
    }
}
