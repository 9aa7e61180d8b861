package com.jalrolia.rfabric.auth.tokenauth.springsecurity;

/**
 * User detail provider for applications that always represent a single user: every token
 * login keeps its own user id as name and gets the configured user as principal.
 */
public class SingleUserDetailProvider implements UserDetailProvider {

    /** Spring injected name of the user that every login represents. */
    protected String user = null;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void populateUserDetails(String userId, AuthTokenAuthentication authentication) {
        authentication.setName(userId);
        // The principal is the configured name as a plain String, null if none was injected.
        authentication.setPrincipal(getUser());
    }

    /**
     * Every user id exists, since each maps to the configured user.
     */
    public boolean userExists(String userId) {
        return true;
    }
}
