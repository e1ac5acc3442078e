/*
 * General reporter for informational messages. Its builders are plain BaseBuilders. error() and
 * getErrorReporter() hand off to the ErrorReporter registered in the Locator, so error messages
 * get that reporter's tracking and sound.
 */
package ru.pelraro.util.reporter;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.utils.Locator;

public class AppReporter extends BaseAppReporter {

    public AppReporter(@NonNull Context context) {
        super(context);
    }

    @Override
    public Builder createBuilder() {
        return new BaseBuilder<>(getContext(), getLifecycleHandler());
    }

    /**
     * Returns the instance registered in the Locator for this context rather than creating a new
     * one; from() makes the same call.
     */
    public static AppReporter getInstance(Context context) {
        Locator locator = Locator.from(context);
        return locator.locate(AppReporter.class);
    }

    public static AppReporter from(Context context) {
        return getInstance(context);
    }

    public Builder getBuilder() {
        return createBuilder();
    }

    /**
     * Informational messages use the common builder.
     */
    public Builder getInfoReporter() {
        return createBuilder();
    }

    /**
     * Errors go through the ErrorReporter, which tracks them and plays the error sound.
     */
    public ErrorReporter.Builder error() {
        return ErrorReporter.getInstance(getContext()).createBuilder();
    }

    public ErrorReporter.Builder getErrorReporter() {
        return error();
    }

}
