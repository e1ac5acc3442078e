/*
 * Builds the asserter used for a category. Categories listed in the configuration's enabled
 * assertions get a composite that passes each report to several sinks in turn, and all other
 * categories get log-only reporting. The composite always holds a log sink and a Crashlytics sink,
 * and adds App Center and HockeyApp sinks when the configuration enables them.
 */
package ru.pelraro.util.asserter;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.utils.Locator;

public class Assertions {

    public static Asserter forCategory(Context context, String category) {
        Set<String> featureFlags = Locator.from(context).locate(ConfigurationRepository.class).getConfiguration().getEnabledAssertions();
        return featureFlags.contains(category) ? createDefault(context) : new LogAsserter();
    }

    public static Asserter createDefault(Context context) {
        Configuration configuration = Locator.from(context).locate(ConfigurationRepository.class).getConfiguration();
        // Sinks are called in the set's iteration order, not in the order they are added below.
        Set<Asserter> asserters = new HashSet<>();
        asserters.add(new LogAsserter());
        asserters.add(new CrashlyticsAsserter());
        if (configuration.isAppCenterEnabled()) {
            asserters.add(new AppCenterAsserter());
        }
        if (configuration.isHockeyAppEnabled()) {
            asserters.add(new HockeyappAsserter(context));
        }
        return new CompositeAsserter(asserters.toArray(new Asserter[asserters.size()]));
    }

    private static class CompositeAsserter implements Asserter {

        private final Asserter[] asserters;

        public CompositeAsserter(Asserter... asserters) {
            this.asserters = asserters;
        }

        @Override
        public void report(String message, Throwable cause, Description description) {
            // An exception thrown by one sink stops delivery to the sinks after it.
            for (Asserter asserter : asserters) {
                asserter.report(message, cause, description);
            }
        }

        @Override
        public void report(String message, Description description) {
            for (Asserter asserter : asserters) {
                asserter.report(message, description);
            }
        }
    }
}
