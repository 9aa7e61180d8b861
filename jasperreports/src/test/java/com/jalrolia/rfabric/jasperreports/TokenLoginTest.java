/*
 * Checks that a token login becomes a Jasper user in the security context and that the token can
 * be read back from there, with and without a configured single user.
 */
package com.jalrolia.rfabric.jasperreports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jaspersoft.jasperserver.api.metadata.user.domain.impl.client.MetadataUserDetails;
import com.jalrolia.rfabric.auth.tokenauth.AuthToken;
import com.jalrolia.rfabric.auth.tokenauth.AuthTokenGenerator;
import com.jalrolia.rfabric.auth.tokenauth.springsecurity.AuthTokenAuthentication;
import com.jalrolia.rfabric.jasperreports.auth.AuthTokenAuthenticationUtil;
import com.jalrolia.rfabric.jasperreports.auth.JasperUserDetailProvider;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

public class TokenLoginTest {
    /**
     * Builds a token signed with secret "secret" and parses it with the example's field names, so
     * the values go in as user then client; it is not validated here.
     */
    static AuthToken token(String user, String client) {
        AuthTokenGenerator generator = new AuthTokenGenerator();
        generator.setSecret("secret");
        return new AuthToken(generator.generateToken(new String[] {user, client}), JasperServerExample.CREDENTIAL_FIELDS);
    }

    @After
    public void logOut() {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void tokenLoginMapsOntoJasperUserAndTokenIsReadBack() {
        AuthToken token = token("alice", "acme-east");
        AuthTokenAuthentication login = JasperServerExample.login(token, null);
        MetadataUserDetails user = (MetadataUserDetails) login.getPrincipal();
        assertEquals("alice", login.getName());
        assertEquals("alice", user.getUsername());
        // The login reports the principal's authorities, and the user points back to the login it
        // came from.
        assertArrayEquals(user.getAuthorities(), login.getAuthorities());
        assertSame(login, user.getOriginalAuthentication());
        assertSame(token, AuthTokenAuthenticationUtil.getCurrentAuthToken());

        JasperUserDetailProvider provider = new JasperUserDetailProvider();
        // Only alice resolves; userExists is false for a name the service returns null for.
        provider.setUserDetailsService(name -> "alice".equals(name) ? user : null);
        assertTrue(provider.userExists("alice"));
        assertFalse(provider.userExists("mallory"));
    }

    @Test
    public void singleUserLoginKeepsNameAndTakesTheConfiguredUser() {
        AuthToken token = token("bob", "acme-east");
        // The name stays the token's user; only the principal becomes the configured user.
        AuthTokenAuthentication login = JasperServerExample.login(token, "reportviewer");
        assertEquals("bob", login.getName());
        assertEquals("reportviewer", ((MetadataUserDetails) login.getPrincipal()).getUsername());
        assertSame(token, AuthTokenAuthenticationUtil.getCurrentAuthToken());
    }

    @Test
    public void noTokenWithoutATokenLogin() {
        // No login and a username/password login both give null; a bare AuthTokenAuthentication,
        // never given user details, still gives its credentials, the token.
        assertNull(AuthTokenAuthenticationUtil.getCurrentAuthToken());
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("alice", "password"));
        assertNull(AuthTokenAuthenticationUtil.getCurrentAuthToken());
        AuthTokenAuthentication plain = new AuthTokenAuthentication(token("alice", "acme-east"));
        SecurityContextHolder.getContext().setAuthentication(plain);
        assertSame(plain.getCredentials(), AuthTokenAuthenticationUtil.getCurrentAuthToken());
    }
}
