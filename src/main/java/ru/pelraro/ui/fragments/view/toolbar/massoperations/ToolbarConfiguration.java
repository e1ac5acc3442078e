/*
 * Holds the bottom and alternate flags and the mass-operation toolbar config read by
 * MassOperationsToolBarConfigurator. Setters return this so they can be chained. applyContent asks
 * the subclass for a ContentSelector, and the selector writes massOperationConfig. Until
 * applyContent runs, getMassOperationConfig returns null.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import androidx.annotation.NonNull;

import ru.pelraro.config.Configuration;

public abstract class ToolbarConfiguration {

    /**
     * Package-private so that the selector inner classes of subclasses in this package can assign
     * it.
     */
    Configuration.MassOperationToolBarConfiguration massOperationConfig;
    private boolean bottom;
    private boolean alternate;

    public ToolbarConfiguration setAlternate(boolean alternate) {
        this.alternate = alternate;
        return this;
    }

    /**
     * A new selector is created on each call, so the folder-based choice is made again each time.
     * The phone flag is passed to the selector as its second argument.
     */
    public ToolbarConfiguration applyContent(@NonNull Configuration configuration, boolean phone) {
        ContentSelector contentSelector = createContentSelector(configuration);
        contentSelector.select(configuration, phone);
        return this;
    }

    public ToolbarConfiguration setBottom(boolean bottom) {
        this.bottom = bottom;
        return this;
    }

    public boolean isBottom() {
        return bottom;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public Configuration.MassOperationToolBarConfiguration getMassOperationConfig() {
        return massOperationConfig;
    }

    protected abstract ContentSelector createContentSelector(Configuration configuration);

    protected interface ContentSelector {
        void select(Configuration configuration, boolean phone);
    }
}
