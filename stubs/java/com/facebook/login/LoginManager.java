package com.facebook.login;

import com.facebook.FacebookSdk;

/**
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not served here). There is no
 * Facebook account on this host, so logging out only checks that the SDK was initialised first.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, call sdkInitialize first.");
        }
    }
}
