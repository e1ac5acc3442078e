/*
 * Supplies the AppReporter service through SetUpService. create delegates to createAppReporter,
 * which builds a new AppReporter over the application, and setUp adds nothing to the inherited
 * setup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.reporter.AppReporter;

public class SetUpAppReporter extends SetUpService {
    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public AppReporter create(MailApplication application) {
        return createAppReporter(application);
    }

    public SetUpAppReporter() {
        super(AppReporter.class);
    }

    public AppReporter createAppReporter(MailApplication application) {
        return new AppReporter(application);
    }
}
