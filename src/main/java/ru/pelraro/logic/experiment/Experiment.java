/*
 * Runs one of two actions depending on a persisted random segment and a filter chain. The builder
 * collects the name, flavours and actions; build validates them and wires the segmentation and
 * filters, and run picks the experiment action only when the user is in the segment and the filter
 * accepts. Segment storage is read, and written if empty, when build constructs the segmentation,
 * not when run is called.
 */
package ru.pelraro.logic.experiment;

import android.content.Context;
import android.text.TextUtils;

public class Experiment {

    private final Runnable controlAction;
    private final Runnable experimentAction;
    private final Segmentation segmentation;
    private final Filter filter;
    private final String name;

    private Experiment(String name, Runnable controlAction, Runnable experimentAction, Segmentation segmentation, Filter filter) {

        this.controlAction = controlAction;
        this.experimentAction = experimentAction;
        this.segmentation = segmentation;
        this.filter = filter;
        this.name = name;
    }

    /**
     * The given context is kept by the builder and used at build time for both the segment storage
     * and the test hook preferences.
     */
    public static Builder create(Context context) {
        return new ExperimentBuilderImpl(context);
    }

    public void run() {
        // The && short-circuits, so the filter is consulted only for users in the segment.
        if (segmentation.isInSegment() && filter.accepts()) {
            experimentAction.run();
        } else {
            controlAction.run();
        }
    }

    private static class ExperimentBuilderImpl extends Builder {

        /**
         * No builder method replaces the audience filter, so it stays an always-accept placeholder
         * in the intersection.
         */
        private Filter audienceFilter = new AlwaysAcceptFilter(); //dummy
        private Filter flavourFilter = new AlwaysAcceptFilter(); //dummy

        private Runnable controlAction;
        private Runnable experimentAction;
        private String name;
        private Context context;

        public ExperimentBuilderImpl(Context context) {
            this.context = context;
        }

        @Override
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public Builder withFlavour(String flavour) {
            final FlavourFilter fltr = new FlavourFilter(flavour);
            // The first flavour replaces the always-accept placeholder; each later flavour is
            // combined with the filter built so far through a UnionFilter.
            flavourFilter = flavourFilter instanceof AlwaysAcceptFilter ? fltr : new UnionFilter(flavourFilter, fltr);
            return this;
        }

        @Override
        public Builder withControlAction(Runnable r) {
            controlAction = r;
            return this;
        }

        @Override
        public Builder withExperimentAction(Runnable r) {
            experimentAction = r;
            return this;
        }

        @Override
        public Experiment build() {
            // An empty or null name and a missing experiment action are rejected with
            // IllegalStateException before anything is constructed.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalStateException("Please set experiment name");
            }
            if (experimentAction == null) {
                throw new IllegalStateException("Please set experimental action");
            }
            // A missing control action becomes a no-op, so run never meets a null action.
            if (controlAction == null) {
                controlAction = new Runnable() {
                    @Override
                    public void run() {/*NOP*/}
                };
            }
            // Audience and flavour filters are intersected, and the result is wrapped so stored
            // test preferences can force acceptance or denial.
            return new Experiment(name, controlAction, experimentAction, new FiftyFiftySegmentation(new SharedPrefsStorage(context)),
                    new TestHookFilter(context, new IntersectionFilter(audienceFilter, flavourFilter)));
        }
        
    }


    public abstract static class Builder {

        public abstract Builder withName(String name);

        public abstract Builder withFlavour(String platform);

        public abstract Builder withControlAction(Runnable action);

        public abstract Builder withExperimentAction(Runnable action);

        public abstract Experiment build();

        /**
         * Builds and runs at once; any validation failure in build surfaces here as
         * IllegalStateException.
         */
        public final void runExperiment() {
            build().run();
        }
    }
}
