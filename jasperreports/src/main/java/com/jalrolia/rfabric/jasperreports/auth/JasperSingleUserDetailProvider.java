package com.jalrolia.rfabric.jasperreports.auth;

import com.jaspersoft.jasperserver.api.metadata.user.domain.impl.client.MetadataUserDetails;
import com.jalrolia.rfabric.auth.tokenauth.springsecurity.AuthTokenAuthentication;
import com.jalrolia.rfabric.auth.tokenauth.springsecurity.SingleUserDetailProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UserDetailsService;

/**
 * <p>User details service for applications that always
 * represent a single user, but require a {@link UserDetails}
 * object. For example, although JasperReports needs a User
 * object for additional information even if the user has
 * no visibility into it.</p>
 * 
 * <p>This class behaves like {@link JasperUserDetailProvider},
 * except that it always returns the same user. It is not
 * recommended for applications that have some means to
 * actually differentiate users.</p>
 *
 */
public class JasperSingleUserDetailProvider extends SingleUserDetailProvider {

     private static final Log LOG = LogFactory.getLog(JasperSingleUserDetailProvider.class);

    /**
     * Spring injected service.
     */
    protected transient UserDetailsService userDetailsService = null;

    /**
     * A normal getter for the user details service.
     * @return the currently set user details service
     */
    public UserDetailsService getUserDetailsService() {
        return userDetailsService;
    }

    /**
     * A normal setter for the user details service.
     * @param userDetailsService a new user details service instance
     */
    public void setUserDetailsService(UserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }

    /**
     * <p>Do not change the userId, but look up some local information
     * that may be related to that userid. Set the principal
     * for the session to this information.</p>
     *
     * @param userId
     * @param authentication
     */
    @Override
    public void populateUserDetails(String userId, AuthTokenAuthentication authentication) {

        // The lookup uses the configured single user from getUser(), never userId, so every
        // session maps to the same Jasper user.
        UserDetails user = userDetailsService.loadUserByUsername(getUser());

        // Attaching the AuthTokenAuthentication here is what lets AuthTokenAuthenticationUtil find
        // the token later in the session.
        if (user instanceof MetadataUserDetails) {
            MetadataUserDetails userDetails = (MetadataUserDetails) user;
             userDetails.setOriginalAuthentication(authentication);
        } else {
            // The session still proceeds, but the token cannot be found through the principal.
            LOG.error("JasperServer's UserDetailsService is not returning a MetadataUserDetails object as expected - no field from the AuthToken will be available during the user's session!!!");
        }

        // The superclass call must come before the principal is replaced, so whatever principal it
        // sets is overwritten by the Jasper user object.
        super.populateUserDetails(userId, authentication);
        //replace the principal with the user object for Jasper
        authentication.setPrincipal(user);

    }

}
