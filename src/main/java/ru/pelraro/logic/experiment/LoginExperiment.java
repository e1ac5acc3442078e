/*
 * Sets up the sign-in experiment: either tags a URI builder with the experiment id and group, or
 * shows one of two login screens and logs the group. Both entry points go through the same builder
 * chain with one name and flavour, so the segment and filter decide which action runs.
 */
package ru.pelraro.logic.experiment;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.auth.MailRuLoginActivity;

public class LoginExperiment {

    private static final String EXPERIMENT_NAME_VALUE = "Experiment_simple_signin";

    public void runWithUriParams(Context context, Uri.Builder builder) {
        // Both actions write to the same URI builder; exactly one runs, adding ExperimentID and
        // isExperiment=true or isExperiment=false.
        runExperiment(context, new AddParamAction(builder, true), new AddParamAction(builder, false));
    }

    public void runWithActivity(MailRuLoginActivity activity) {
        // The experiment action shows the experiment login and the control action the default
        // login, each logging the group.
        runExperiment(activity, new ExperimentAction(activity), new DefaultAction(activity));
    }

    private void runExperiment(Context context, Runnable experimentAction, Runnable defaultAction) {
        // The application context is used for the experiment, while the activity itself is kept in
        // the actions for showing screens.
        Experiment.create(context.getApplicationContext())
                .withName(EXPERIMENT_NAME_VALUE)
                .withFlavour("hotmail")
                .withControlAction(defaultAction)
                .withExperimentAction(experimentAction)
                .runExperiment();
    }

    private static class AddParamAction implements Runnable {
        private Uri.Builder mBuilder;
        private boolean mIsExperiment;

        AddParamAction(Uri.Builder builder, boolean isExperiment) {
            mBuilder = builder;
            mIsExperiment = isExperiment;
        }

        @Override
        public void run() {
            // Appends the query parameters in place on the shared builder, so the caller reads
            // them after runExperiment returns.
            mBuilder.appendQueryParameter("ExperimentID", EXPERIMENT_NAME_VALUE);
            mBuilder.appendQueryParameter("isExperiment", String.valueOf(mIsExperiment));
        }
    }

    private static class ExperimentAction extends ActivityAction {

        ExperimentAction(MailRuLoginActivity activity) {
            super(activity);
        }

        @Analytics
        @Override
        public void run() {
            // Shows the screen before logging; the event name is "Experiment_simple_signin_Event"
            // with isExperiment set to "true".
            mActivity.showExperimentLogin();
            Context context = getContext();
            Map<String, String> props = new LinkedHashMap<>();
            boolean experiment = true;
            props.put("isExperiment", String.valueOf(experiment));
            // Logging is skipped when the activity is a DummyContext.
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent(EXPERIMENT_NAME_VALUE + "_Event", props);
            }
        }
    }

    private static class DefaultAction extends ActivityAction {

        DefaultAction(MailRuLoginActivity activity) {
            super(activity);
        }

        @Analytics
        @Override
        public void run() {
            // Same event as the experiment branch but with isExperiment set to "false", so both
            // groups are logged under one event name.
            mActivity.showDefaultLogin();
            Context context = getContext();
            Map<String, String> props = new LinkedHashMap<>();
            boolean experiment = false;
            props.put("isExperiment", String.valueOf(experiment));
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent(EXPERIMENT_NAME_VALUE + "_Event", props);
            }
        }
    }

    private abstract static class ActivityAction implements Runnable {
        MailRuLoginActivity mActivity;

        ActivityAction(MailRuLoginActivity activity) {
            mActivity = activity;
        }

        Context getContext() {
            // The activity serves as the context for the analytics logger and the DummyContext
            // check.
            return mActivity;
        }
    }
}
