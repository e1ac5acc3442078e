// Stand-in for com.firebase.jobdispatcher.RetryStrategy of Firebase JobDispatcher (not served): the
// backoff of a job that asks to be rescheduled (30 s initial backoff, growing linearly or
// exponentially).
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    static final int RETRY_POLICY_EXPONENTIAL = 1;
    static final int RETRY_POLICY_LINEAR = 2;

    /**
     * There is no maximum backoff here; the library's defaults also cap the backoff at 3600 s.
     */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30);

    private final int policy;
    private final int initialBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }

    int getPolicy() {
        return policy;
    }

    int getInitialBackoffSeconds() {
        return initialBackoffSeconds;
    }
}
