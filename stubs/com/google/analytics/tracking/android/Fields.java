// Stand-in for the analytics service's field names (no analytics service is reachable here).
package com.google.analytics.tracking.android;

public final class Fields {
    public static final String SCREEN_NAME = "&cd";

    private Fields() {
    }
}
