/*
 * Stand-in for Crashlytics Answers (its SDK is served by no registry here): events go to the
 * device log only; nothing is sent anywhere.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Unlike the real Answers, not a Kit.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logSearch(SearchEvent event) {
        Log.d("Answers", event.toString());
    }
}
