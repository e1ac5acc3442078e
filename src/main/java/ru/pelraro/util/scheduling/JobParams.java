/*
 * Describes one scheduled job as a serializable value: the job itself, whether it repeats, its
 * delay or period in seconds, its network and data-manager requirements, its retry strategy and
 * whether it replaces an existing job. Callers fill it through Builder, whose build step fills in
 * defaults. The dispatchers and job services serialize it into extras and read it back through the
 * getters. The outer class has no setters, so its fields change only through the Builder that made
 * it.
 */
package ru.pelraro.util.scheduling;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class JobParams implements Serializable {

    /**
     * Each strategy carries an initial and a maximum backoff in seconds. Both start at 30 seconds
     * and cap at 3600 seconds, so they differ only in how the retry delay grows between attempts.
     */
    public enum RetryStrategy {
        LINEAR(
                DEFAULT_INITIAL_BACKOFF_IN_SECONDS,
                DEFAULT_MAX_LINEAR_BACKOFF_IN_SECONDS
        ), EXPONENTIAL(
                DEFAULT_INITIAL_BACKOFF_IN_SECONDS,
                DEFAULT_MAX_EXPONENTIAL_BACKOFF_IN_SECONDS
        );

        private final int mInitialBackoff;
        private final int mMaximumBackoff;

        RetryStrategy(int mInitialBackoff, int mMaximumBackoff) {
            this.mInitialBackoff = mInitialBackoff;
            this.mMaximumBackoff = mMaximumBackoff;
        }

        public int getInitialBackoff() {
            return mInitialBackoff;
        }

        public int getMaximumBackoff() {
            return mMaximumBackoff;
        }
    }

    private static final int DEFAULT_INITIAL_BACKOFF_IN_SECONDS = 30;
    private static final int DEFAULT_MAX_LINEAR_BACKOFF_IN_SECONDS = 3600; // 1 hour
    private static final int DEFAULT_MAX_EXPONENTIAL_BACKOFF_IN_SECONDS = 3600; // 1 hour

    private Job mJob;
    private boolean mIsPeriodic;
    private int mDelayInSeconds; //just delay or period
    private boolean mIsUrgent;
    private boolean mIsNetworkRequired;
    private RetryStrategy mRetryStrategy;
    private boolean mShouldReplaceCurrent;
    private boolean mIsDataManagerRequired;
    private boolean mIsPersisted;

    private JobParams() {
    }

    /**
     * Delegates to the job, so the id is only as stable as the job's unique id. The dispatchers
     * hash this string into scheduler ids and request codes, and a null job passed to the Builder
     * makes this throw NullPointerException.
     */
    public String getId() {
        return mJob.getUniqueId();
    }

    public boolean isNetworkRequired() {
        return mIsNetworkRequired;
    }

    public int getDelayInSeconds() {
        return mDelayInSeconds;
    }

    public boolean isPeriodic() {
        return mIsPeriodic;
    }

    public Job getJob() {
        return mJob;
    }

    public boolean isUrgent() {
        return mIsUrgent;
    }

    public RetryStrategy getRetryStrategy() {
        return mRetryStrategy;
    }

    public boolean shouldReplaceCurrent() {
        return mShouldReplaceCurrent;
    }

    @Override
    public String toString() {
        // Leaves out the replace, data-manager and persisted flags, so log lines built from it do
        // not show them.
        return "JobParams{" +
                "job='" + mJob +
                ", periodic=" + mIsPeriodic +
                ", delay=" + mDelayInSeconds +
                ", urgent=" + mIsUrgent +
                ", networkRequired=" + mIsNetworkRequired +
                ", mRetryStrategy=" + mRetryStrategy +
                '}';
    }

    public boolean isDataManagerRequired() {
        return mIsDataManagerRequired;
    }

    /**
     * Whether the job is asked to survive a reboot.
     */
    public boolean isPersisted() {
        return mIsPersisted;
    }

    /**
     * Every setter writes straight into one JobParams instance and returns the builder, and build
     * returns that same instance, so calling a setter after build changes the object already
     * handed out.
     */
    public static class Builder {

        /**
         * Applied in build when setRetryStrategy was never called or was given null.
         */
        private static final RetryStrategy defaultRetryStrategy = RetryStrategy.EXPONENTIAL;
        private final JobParams params = new JobParams();

        public Builder(Job job) {
            params.mJob = job;
        }

        public Builder setDelayInSeconds(int delay) {
            params.mDelayInSeconds = delay;
            return this;
        }

        public Builder setPeriodic() {
            params.mIsPeriodic = true;
            return this;
        }

        public Builder setUrgent() {
            params.mIsUrgent = true;
            return this;
        }

        public Builder setNetworkRequired() {
            params.mIsNetworkRequired = true;
            return this;
        }

        public Builder requireNetwork() {
            return setNetworkRequired();
        }

        public Builder setDataManagerRequired() {
            params.mIsDataManagerRequired = true;
            return this;
        }

        public Builder setPersisted() {
            params.mIsPersisted = true;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            params.mRetryStrategy = retryStrategy;
            return this;
        }

        public Builder setShouldReplaceCurrent() {
            params.mShouldReplaceCurrent = true;
            return this;
        }

        public Builder replaceCurrent() {
            return setShouldReplaceCurrent();
        }

        public JobParams build() {
            // A periodic job with no period set gets five minutes, 300 seconds; an explicit delay
            // is kept as is, even a negative one.
            if (params.mIsPeriodic && params.mDelayInSeconds == 0) {
                params.mDelayInSeconds = (int) TimeUnit.MINUTES.toSeconds(5);
            }
            if (params.mRetryStrategy == null) {
                params.mRetryStrategy = defaultRetryStrategy;
            }
            return params;
        }
    }
}
