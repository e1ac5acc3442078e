/*
 * Base for error reporters whose builders add withoutSound. The instance comes from the Locator.
 * The many builder accessors all just call createBuilder, so a subclass's createBuilder decides
 * what each of them returns.
 */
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

    public static ErrorReporter from(@NonNull Context context) {
        return getInstance(context);
    }

    /**
     * Each subclass decides what a report with no message shows. AppErrorReporter tracks the error
     * and plays the sound.
     */
    public abstract void report();

    /*
     * Other forms of createBuilder() that callers use.
     */

    public Builder newBuilder() {
        return createBuilder();
    }

    public Builder builder() {
        return createBuilder();
    }

    public Builder getBuilder() {
        return createBuilder();
    }

    public Builder error() {
        return createBuilder();
    }

    public Builder createError() {
        return createBuilder();
    }

    public Builder asPinError() {
        return createBuilder();
    }

    public Builder snackbar() {
        return createBuilder();
    }

    public interface Builder extends BaseAppReporter.Builder<Builder> {
        Builder withoutSound();
    }
}
