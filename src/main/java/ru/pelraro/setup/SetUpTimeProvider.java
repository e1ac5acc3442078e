/*
 * Provides the TimeProvider service as a TimeUtils.Time instance, registered by the inherited
 * SetUpService logic; the application argument plays no part in building it.
 */
package ru.pelraro.setup;

import androidx.annotation.NonNull;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.TimeUtils;

public class SetUpTimeProvider extends SetUpService<TimeProvider> {

    protected SetUpTimeProvider() {
        super(TimeProvider.class);
    }

    public TimeProvider createTimeProvider(@NonNull MailApplication application) {
        return new TimeUtils.Time();
    }

    @Override
    public TimeProvider create(@NonNull MailApplication application) {
        return createTimeProvider(application);
    }
}
