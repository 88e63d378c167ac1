/*
 * Stand-in for Crashlytics Answers' SearchEvent (its SDK is served by no registry here): holds the
 * query of one search.
 */
package com.crashlytics.android.answers;

public class SearchEvent {
    private String mQuery;

    public SearchEvent putQuery(String query) {
        mQuery = query;
        return this;
    }

    @Override
    public String toString() {
        return "search: " + mQuery;
    }
}
