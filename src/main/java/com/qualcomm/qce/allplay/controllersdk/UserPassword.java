package com.qualcomm.qce.allplay.controllersdk;

/** The answer to a player's password request: a password, or the user's cancel. */
public class UserPassword {
    private String mPassword = null;
    private boolean mUserCancelAuth = false;

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setUserCancelAuth(boolean cancel) {
        mUserCancelAuth = cancel;
    }

    public boolean userCancelAuth() {
        return mUserCancelAuth;
    }
}
