// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics-impl, not
// served): activity starts and stops are reported nowhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }

    private GoogleAnalytics() {
    }
}
