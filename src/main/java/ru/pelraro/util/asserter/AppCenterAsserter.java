/*
 * Forwards every report to App Center analytics as an event named only by the message. The cause
 * and the description are dropped.
 */
package ru.pelraro.util.asserter;

import com.microsoft.appcenter.analytics.Analytics;

public class AppCenterAsserter implements Asserter {

    @Override
    public void report(String message, Throwable throwable, Description description) {
        Analytics.trackEvent(message);
    }

    @Override
    public void report(String message, Description description) {
        Analytics.trackEvent(message);
    }
}
