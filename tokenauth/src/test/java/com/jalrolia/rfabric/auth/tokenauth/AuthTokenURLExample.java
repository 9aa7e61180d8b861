package com.jalrolia.rfabric.auth.tokenauth;

import java.net.URL;
import java.util.Arrays;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Example of the token URL builder: prints the relative and the absolute URL for a request.
 * Arguments: {@code <secret> <request URL> <context path> <path> <query> <credential>...}
 */
public class AuthTokenURLExample {
    public static void main(String[] args) throws Exception {
        // The first five arguments are required; credentials may be absent, which leaves an empty
        // credential array.
        if (args.length < 5) {
            System.out.println("Usage: " + AuthTokenURLExample.class.getName()
                    + " <secret> <request URL> <context path> <path> <query> [<credential 1> <credential 2> ...]");
            System.exit(1);
        }
        AuthTokenGenerator generator = new AuthTokenGenerator();
        generator.setSecret(args[0]);
        AuthTokenURLGenerator urlGenerator = new AuthTokenURLGenerator();
        urlGenerator.setTokenGenerator(generator);

        // the servlet container's part: the request as it arrives
        URL requestURL = new URL(args[1]);
        MockHttpServletRequest request = new MockHttpServletRequest("GET", requestURL.getPath());
        request.setScheme(requestURL.getProtocol());
        request.setServerName(requestURL.getHost());
        // URL reports -1 when no port is written, so the protocol's default is used instead, e.g.
        // 443 for https.
        request.setServerPort(requestURL.getPort() == -1 ? requestURL.getDefaultPort() : requestURL.getPort());
        request.setContextPath(args[2]);

        // Every argument after the query is a credential, in order.
        String[] credentials = Arrays.copyOfRange(args, 5, args.length);
        System.out.println(urlGenerator.generateRelativeURL(request, args[3], args[4], credentials));
        System.out.println(urlGenerator.generateAbsoluteURL(args[3], args[4], credentials));
    }
}
