/*
 * Sends each report to HockeyApp as an AssertionError built from the message, with any given cause
 * chained beneath it, together with the description lines. Both report paths end in one request
 * executed through the RequestArbiter.
 */
package ru.pelraro.util.asserter;

import android.content.Context;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.server.HockeyappAssertReportParams;
import ru.pelraro.data.cmd.server.HockeyappRequest;
import ru.pelraro.utils.Locator;

public class HockeyappAsserter implements Asserter {

    private final Context appContext;

    public HockeyappAsserter(Context context) {
        // The application context is kept instead of the one passed in, so the asserter does not
        // hold a shorter-lived context.
        appContext = context.getApplicationContext();
    }

    @Override
    public void report(String message, Throwable throwable, Description description) {
        AssertionError cause = new AssertionError(message);
        cause.initCause(throwable);
        sendReport(cause, description);
    }

    @Override
    public void report(String message, Description description) {
        sendReport(new AssertionError(message), description);
    }

    private void sendReport(Throwable throwable, Iterable<String> description) {
        HockeyappRequest command = new HockeyappRequest(appContext, new HockeyappAssertReportParams(
                appContext,
                "YOUR_HOCKEYAPP_APP_ID",
                throwable,
                description));
        command.execute(Locator.locate(appContext, RequestArbiter.class));
    }

}
