// Stand-in for com.firebase.jobdispatcher.Job of Firebase JobDispatcher (not served): a job description
// (service, tag, extras, trigger, retry, constraints), built with Job.Builder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job {

    private final Class<? extends JobService> service;
    private final String tag;
    private final Bundle extras;
    private final RetryStrategy retryStrategy;
    private final JobTrigger trigger;
    private final boolean replaceCurrent;
    private final boolean recurring;
    private final int[] constraints;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
        retryStrategy = builder.retryStrategy;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
        recurring = builder.recurring;
        constraints = builder.constraints;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    String getTag() {
        return tag;
    }

    Bundle getExtras() {
        return extras;
    }

    RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    JobTrigger getTrigger() {
        return trigger;
    }

    boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    boolean isRecurring() {
        return recurring;
    }

    int[] getConstraints() {
        return constraints;
    }

    /**
     * Defaults as in the library: run now, exponential retry, not recurring, keep a pending job of
     * the same tag, no constraints.
     */
    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private JobTrigger trigger = Trigger.executionWindow(0, 0);
        private boolean replaceCurrent;
        private boolean recurring;
        private int[] constraints = new int[0];

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /**
         * Constraint values as in the library: 1 unmetered network, 2 any network, 4 charging.
         */
        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        /**
         * build checks nothing here and always returns the job; the library's builder runs its
         * validator first and throws when the job is invalid.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
