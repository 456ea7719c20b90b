// Stand-in for the analytics service's tracker (no analytics service is reachable here): one
// tracker per app that keeps the fields set on it and logs each hit it is sent, with those fields,
// instead of sending it.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class EasyTracker {
    private static final String TAG = "EasyTracker";
    private static EasyTracker instance;
    private final Map<String, String> fields = new HashMap<String, String>();

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /**
     * Only logs the merged hit; the real tracker dispatches it to Analytics.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<String, String>(fields);
        all.putAll(hit);
        Log.i(TAG, "send " + all);
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getSimpleName());
    }
}
