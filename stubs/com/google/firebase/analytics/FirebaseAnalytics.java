/*
 * Stand-in for Firebase (Google's push and analytics services, not rebuilt here): analytics, which records nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
