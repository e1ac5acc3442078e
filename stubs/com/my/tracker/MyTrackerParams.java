// Stand-in for com.my.tracker.MyTrackerParams of the maker's myTracker analytics SDK (never the real
// package): the tracker's user parameters. Nothing is tracked, so they go nowhere.
package com.my.tracker;

public class MyTrackerParams {

    public void setDefaultVendorAppPackage() {
    }

    public void setTrackingLaunchEnabled(boolean enabled) {
    }

    public void setEmails(String[] emails) {
    }

    public void setPhones(String[] phones) {
    }

    public void setCustomUserIds(String[] customUserIds) {
    }
}
