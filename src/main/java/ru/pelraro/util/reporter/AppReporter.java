package ru.pelraro.util.reporter;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.utils.Locator;

/**
 * General reporter with the base builder, no error tracking or sound.
 */
public class AppReporter extends BaseAppReporter {

    public AppReporter(@NonNull Context context) {
        super(context);
    }

    @Override
    public Builder createBuilder() {
        return new BaseBuilder<>(getContext(), getLifecycleHandler());
    }

    /**
     * Resolves the shared instance through the Locator.
     */
    public static AppReporter getInstance(Context context) {
        Locator locator = Locator.from(context);
        return locator.locate(AppReporter.class);
    }

}
