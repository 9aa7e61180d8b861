/*
 * Pulls the AuthToken of the current request out of the Spring Security context. If the principal
 * is a JasperServer MetadataUserDetails, the token comes from the original authentication stored
 * on it. Otherwise, if the Authentication itself is an AuthTokenAuthentication, that object is
 * used directly. Either way the token is that authentication's credentials.
 */
package com.jalrolia.rfabric.jasperreports.auth;

import com.jaspersoft.jasperserver.api.metadata.user.domain.impl.client.MetadataUserDetails;
import com.jalrolia.rfabric.auth.tokenauth.AuthToken;
import com.jalrolia.rfabric.auth.tokenauth.springsecurity.AuthTokenAuthentication;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContextHolder;

/**
 * <p>A Utility class for holding static methods that have to do with AuthTokens</p>.
 */
public class AuthTokenAuthenticationUtil {
    private static final Log LOG = LogFactory.getLog(AuthTokenAuthenticationUtil.class);

    public static AuthToken getCurrentAuthToken(){
        AuthTokenAuthentication ourAuthObject = null;
        AuthToken token = null;
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if(auth != null){
            // The principal's type is checked before the Authentication's own type; a
            // MetadataUserDetails without an attached AuthTokenAuthentication yields null without
            // logging.
            if (auth.getPrincipal() instanceof MetadataUserDetails){
                MetadataUserDetails userDetails = (MetadataUserDetails)auth.getPrincipal();
                Authentication origAuth = userDetails.getOriginalAuthentication();
                if(origAuth != null && origAuth instanceof AuthTokenAuthentication){
                    ourAuthObject = (AuthTokenAuthentication) origAuth;
                }
            } else if (auth instanceof AuthTokenAuthentication){
                ourAuthObject = (AuthTokenAuthentication) auth;
            } else {
                // Any other Authentication type is logged and gives null; a missing Authentication
                // also gives null, but silently.
                LOG.error("cannot obtain authtoken from curent Authentication object for this user's session. Authentication type is: " + auth.getClass().getName());
                return null;
            }
            if (ourAuthObject!=null){
                // The credentials are cast, so they must hold an AuthToken or a ClassCastException
                // is thrown.
                token = (AuthToken)ourAuthObject.getCredentials();
            }
        }
        return token;
    }
}
