/*
 * Stops the configuration-loading performance trace whenever a load finishes, whether it succeeds,
 * fails or is cancelled, and passes a successful result on to the subclass's applyConfiguration.
 */
package ru.pelraro.config;

import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;

abstract class ActualConfigurationObserver extends ConfigurationObserver {

    private final PerformanceMonitor performanceMonitor;

    ActualConfigurationObserver(PerformanceMonitor performanceMonitor) {

        this.performanceMonitor = performanceMonitor;
    }

    @Override
    public void onConfigurationLoaded(Configuration configuration) {

        // The trace stops before applyConfiguration runs, so the recorded time leaves out the work
        // done there.
        performanceMonitor.getConfigLoadingTrace().stop();
        applyConfiguration(configuration);
    }

    abstract void applyConfiguration(Configuration configuration);

    @Override
    public void onError(Exception exception) {

        performanceMonitor.getConfigLoadingTrace().stop();
    }

    @Override
    public void onCancelled() {

        performanceMonitor.getConfigLoadingTrace().stop();
    }
}
