/*
 * Holds a token login for Spring Security. The constructor fixes the token as the credentials. The
 * name, authorities, principal and authenticated flag start empty and stay that way until a
 * UserDetailProvider or the authenticating code sets them through the setters.
 */
package com.jalrolia.rfabric.auth.tokenauth.springsecurity;

import com.jalrolia.rfabric.auth.tokenauth.AuthToken;

import org.springframework.security.Authentication;
import org.springframework.security.GrantedAuthority;

/**
 * Spring Security authentication of a token login; the AuthToken is its credentials.
 */
public class AuthTokenAuthentication implements Authentication {
    private static final long serialVersionUID = 1L;

    /** The token of the login. */
    private final transient AuthToken authToken;
    private String name = null;
    private GrantedAuthority[] authorities = null;
    private Object principal = null;
    private boolean authenticated = false;

    /**
     * @param authToken the token of the login
     */
    public AuthTokenAuthentication(AuthToken authToken) {
        // The field is transient, so the token is not serialized, and a deserialized instance
        // returns null from getCredentials.
        this.authToken = authToken;
    }

    public Object getCredentials() {
        return authToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GrantedAuthority[] getAuthorities() {
        return authorities;
    }

    public void setAuthorities(GrantedAuthority[] authorities) {
        // Stores the caller's array itself, so later changes to that array show through
        // getAuthorities.
        this.authorities = authorities;
    }

    public Object getPrincipal() {
        return principal;
    }

    public void setPrincipal(Object principal) {
        this.principal = principal;
    }

    public Object getDetails() {
        return null;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        // The flag starts false, and only this setter changes it.
        this.authenticated = authenticated;
    }
}
