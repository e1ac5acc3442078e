/*
 * ContextExecutor for a non-Activity Context such as the application. It offers the same three
 * operations as the Activity variant, but each launch adds FLAG_ACTIVITY_NEW_TASK, and errors are
 * reported with the builder's defaults.
 */
package ru.pelraro.logic.navigation.executor;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import ru.pelraro.logic.chrometabs.CustomTab;
import ru.pelraro.util.reporter.ErrorReporter;

public class AppContextExecutor extends ContextExecutor<Context> {

    public AppContextExecutor(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void launchIntent(@NonNull Intent intent) {
        Context context = getContext();
        if(context != null) {
            // Android requires this flag when startActivity is called from a context that is not
            // an Activity; without it the call throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void openCustomTab(@NonNull String url) {
        Context context = getContext();
        if(context != null) {
            // The flag is needed for the same reason as in launchIntent, because the tab is opened
            // from a non-Activity context.
            CustomTab.create(url).withIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open(context);
        }
    }

    @Override
    public void showError(String message) {
        Context context = getContext();
        if (context != null) {
            ErrorReporter.getInstance(context)
                    .createBuilder()
                    .setMessage(message)
                    .withDefaults()
                    .report();
        }
    }
}
