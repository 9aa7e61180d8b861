package com.jalrolia.rfabric.jasperreports.auth;

import com.jaspersoft.jasperserver.api.metadata.user.domain.impl.client.MetadataUserDetails;
import com.jalrolia.rfabric.auth.tokenauth.springsecurity.AuthTokenAuthentication;
import com.jalrolia.rfabric.auth.tokenauth.springsecurity.UserDetailProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UserDetailsService;

/**
 * Looks up users in JasperServer's own user repository.
 */
public class JasperUserDetailProvider implements UserDetailProvider {

    private static final Log LOG = LogFactory.getLog(JasperUserDetailProvider.class);


    protected transient UserDetailsService userDetailsService = null;

    public UserDetailsService getUserDetailsService() {
        return userDetailsService;
    }

    public void setUserDetailsService(UserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }


    /**
     * <p>In this class we look up the username in JServer's own repository and attach the
     * AuthToken authentication to the jasper-specific MetadataUserDetails object, which then
     * becomes the principal of the authentication.
     *
     * @param userId
     * @param authentication
     */
    public void populateUserDetails(String userId, AuthTokenAuthentication authentication) {
        LOG.debug("returning details for " + userId);

        // userDetailsService must be set before this is called, or this line throws a
        // NullPointerException.
        UserDetails user = userDetailsService.loadUserByUsername( userId );

        // Storing the AuthTokenAuthentication on the Jasper user lets AuthTokenAuthenticationUtil
        // recover the token from the principal later.
        if (user instanceof MetadataUserDetails) {
            MetadataUserDetails userDetails = (MetadataUserDetails) user;
            userDetails.setOriginalAuthentication(authentication);
        } else {
            LOG.error("JasperServer's UserDetailsService is not returning a MetadataUserDetails object as expected - no field from the AuthToken will be available during the user's session!!!");
        }

        authentication.setName(userId);
        // The authorities come from Jasper's repository, not from the token; a null user fails
        // here.
        authentication.setAuthorities(user.getAuthorities());
        authentication.setPrincipal(user);
    }


    /**
     * True only when the lookup returns a non-null user; any exception the service throws for an
     * unknown name propagates.
     */
    public boolean userExists(String userId) {
        UserDetails user = userDetailsService.loadUserByUsername( userId );
        return !(user == null);
    }
}
