// Stand-in for the analytics SDK (Firebase Analytics, com.google.firebase.analytics); records nothing.
// Only the members the app uses are here, with the SDK's own names and constant values.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records nothing. */
    public void logEvent(String name, Bundle params) {
    }

    /** Records nothing. */
    public void setUserProperty(String name, String value) {
    }

    /** Records nothing. */
    public void setUserId(String id) {
    }

    public static class Event {
        public static final String SEARCH = "search";
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String SEARCH_TERM = "search_term";
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
    }
}
