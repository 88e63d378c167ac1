/*
 * Stand-in for Crashlytics (a crash-reporting service whose SDK no registry here serves): keys and
 * log lines go to the device log only; nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setBool(String key, boolean value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user = " + identifier);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
