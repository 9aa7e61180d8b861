/* Stand-in for JasperReports Server's API, which the server supplies at run time: only what this project calls. */
package com.jaspersoft.jasperserver.api.metadata.user.domain.impl.client;

import com.jaspersoft.jasperserver.api.metadata.user.domain.TenantQualified;
import com.jaspersoft.jasperserver.api.metadata.user.domain.User;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.Authentication;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.userdetails.UserDetails;

/**
 * The server's user as Spring Security sees it, remembering the login it came from.
 */
public class MetadataUserDetails implements UserDetails, User, TenantQualified {
    private static final long serialVersionUID = 1L;

    private final String username;
    private final GrantedAuthority[] authorities;
    private String tenantId;
    private final List attributes = new ArrayList();
    private Authentication originalAuthentication;

    public MetadataUserDetails(String username, GrantedAuthority[] authorities) {
        this.username = username;
        this.authorities = authorities;
    }

    public String getUsername() {
        return username;
    }

    public GrantedAuthority[] getAuthorities() {
        return authorities;
    }

    /**
     * Always null in this stub, unlike the server's class, which returns the stored user's
     * password.
     */
    public String getPassword() {
        return null;
    }

    public boolean isAccountNonExpired() {
        return true;
    }

    public boolean isAccountNonLocked() {
        return true;
    }

    public boolean isCredentialsNonExpired() {
        return true;
    }

    /**
     * Always true in this stub; the server's class reports the user's enabled flag.
     */
    public boolean isEnabled() {
        return true;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public List getAttributes() {
        return attributes;
    }

    public Authentication getOriginalAuthentication() {
        return originalAuthentication;
    }

    public void setOriginalAuthentication(Authentication originalAuthentication) {
        this.originalAuthentication = originalAuthentication;
    }
}
