package com.jalrolia.rfabric.auth.tokenauth.springsecurity;

/**
 * Supplies the details of the user that a token login stands for.
 */
public interface UserDetailProvider {

    /**
     * Fills in the name, authorities and principal of a token login.
     * @param userId the user id carried by the token
     * @param authentication the token login to populate
     */
    void populateUserDetails(String userId, AuthTokenAuthentication authentication);

    /**
     * @param userId the user id carried by the token
     * @return whether the user is known to the application
     */
    boolean userExists(String userId);
}
