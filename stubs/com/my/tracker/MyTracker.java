// Stand-in for com.my.tracker.MyTracker of the maker's myTracker analytics SDK (never the real
// package): a tracker that records and reports nothing.
package com.my.tracker;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

public class MyTracker {

    private static final MyTrackerParams TRACKER_PARAMS = new MyTrackerParams();

    public static void createTracker(String appId, Application application) {
    }

    public static MyTrackerParams getTrackerParams() {
        return TRACKER_PARAMS;
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void initTracker() {
    }

    public static void trackEvent(String name, Map<String, String> params) {
    }

    public static void trackRegistrationEvent() {
    }

    public static void onStartActivity(Activity activity) {
    }

    public static void onStopActivity(Activity activity) {
    }

    private MyTracker() {
    }
}
