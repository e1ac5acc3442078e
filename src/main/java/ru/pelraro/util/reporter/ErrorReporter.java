package ru.pelraro.util.reporter;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.utils.Locator;

public abstract class ErrorReporter extends BaseAppReporter<ErrorReporter.Builder> {

    public ErrorReporter(@NonNull Context context) {
        super(context);
    }

    public static ErrorReporter getInstance(@NonNull Context context) {
        Locator locator = Locator.from(context);
        return locator.locate(ErrorReporter.class);
    }

    public abstract void report();

    /**
     * Self-typed builder adds withoutSound to the common options.
     */
    public interface Builder extends BaseAppReporter.Builder<Builder> {
        Builder withoutSound();
    }
}
