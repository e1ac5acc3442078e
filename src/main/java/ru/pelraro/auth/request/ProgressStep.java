/*
 * An ordered chain of login progress stages. Each stage holds a wait in seconds, a message string
 * resource and the next stage. Constants are declared in reverse so that each one can refer to an
 * already-defined successor. CHECK_YOUR_INTERNET has no successor and ends the chain.
 */
package ru.pelraro.auth.request;

import javax.annotation.Nullable;

import ru.pelraro.Authenticator.R;

public enum ProgressStep {
    CHECK_YOUR_INTERNET(40, R.string.check_your_internet, null),
    SOMETHING_GO_WRONG(10, R.string.something_go_wrong, CHECK_YOUR_INTERNET),
    STILL_WAITING_SERVER(5, R.string.still_waiting_server, SOMETHING_GO_WRONG),
    WAITING_SERVER(5, R.string.waiting_server, STILL_WAITING_SERVER),
    STILL_CHECKING(2, R.string.still_checking, WAITING_SERVER),
    CHECK_CREDENTIALS(2, R.string.check_credentials, STILL_CHECKING),
    CONNECTING(1, R.string.connecting, CHECK_CREDENTIALS);

    /**
     * Seconds. ProgressLoginCmd passes this value to Future.get with TimeUnit.SECONDS.
     */
    private int mTimeout;
    private int mStrRes;
    private ProgressStep mNextStep;

    ProgressStep(int timeout, int strRes, ProgressStep nextStep) {
        mTimeout = timeout;
        mStrRes = strRes;
        mNextStep = nextStep;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public int getStrRes() {
        return mStrRes;
    }

    @Nullable
    public ProgressStep getNextStep() {
        return mNextStep;
    }
}
