/*
 * Eagerly builds a PerformanceMonitor around the ConfigurationRepository, found through
 * Locator.from(application) while this step runs. The lookup is made at build time, not deferred,
 * so moving this step above SetUpConfigurationRepository would make it look up a repository that
 * is not yet registered.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.utils.Locator;

/**
 * Registers the PerformanceMonitor; needs the ConfigurationRepository registered first.
 */
class SetUpPerformanceMonitor extends SetUpService<PerformanceMonitor> {

    protected SetUpPerformanceMonitor() {
        super(PerformanceMonitor.class);
    }

    public PerformanceMonitor createPerformanceMonitor(MailApplication application) {
        return new PerformanceMonitor(Locator.from(application).locate(ConfigurationRepository.class));
    }

    @Override
    public PerformanceMonitor create(MailApplication application) {
        return createPerformanceMonitor(application);
    }
}
