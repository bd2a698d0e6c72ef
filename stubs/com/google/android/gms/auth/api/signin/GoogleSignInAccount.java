/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here): the signed-in account; its display name is
 * made from the account name.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The library returns the profile's name here, which can be null, not the email's local part.
     */
    public String getDisplayName() {
        return email.split("@")[0];
    }
}
