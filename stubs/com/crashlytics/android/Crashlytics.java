// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served): no Crashlytics kit
// is ever registered, so getInstance gives null, and log and logException report nothing.
package com.crashlytics.android;

public class Crashlytics {

    public static Crashlytics getInstance() {
        return null;
    }

    public static void log(String message) {
    }

    public static void logException(Throwable throwable) {
    }

    /**
     * Private in this stub, unlike the library, where apps construct the kit to pass to
     * Fabric.with.
     */
    private Crashlytics() {
    }
}
