/*
 * ContextExecutor bound to an Activity: intents start from the Activity itself, URLs open in a
 * custom tab, and errors go through ErrorReporter. Each method does nothing once the weakly held
 * Activity has been garbage collected.
 */
package ru.pelraro.logic.navigation.executor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import ru.pelraro.logic.chrometabs.CustomTab;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.util.reporter.ErrorReporter;

public class ActivityContextExecutor extends ContextExecutor<Activity> {

    public ActivityContextExecutor(@NonNull Activity context) {
        super(context);
    }

    @Override
    protected void launchIntent(@NonNull Intent intent) {
        Activity context = getContext();
        if(context != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void openCustomTab(@NonNull String url) {
        Activity context = getContext();
        if(context != null) {
            CustomTab.create(url).open(context);
        }
    }

    @Override
    public void showError(String message) {
        Context context = getContext();
        if (context != null) {
            ErrorReporter.Builder builder = ErrorReporter.getInstance(getContext()).createBuilder().setMessage(message);
            // When the Activity implements SnackbarHolder, it is attached to the report as its
            // snackbar holder; otherwise the builder is reported without one.
            if (context instanceof SnackbarHolder) {
                builder.attachSnackbar((SnackbarHolder) context);
            }
            builder.report();
        }
    }
}
