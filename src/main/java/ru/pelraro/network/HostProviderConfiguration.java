/*
 * Immutable HostProvider.Configuration that answers test mode, debug and secure with the three
 * flags given to its constructor.
 */
package ru.pelraro.network;

/**
 * Fixed answers for HostProvider.Configuration, given in the order of the interface.
 */
public class HostProviderConfiguration implements HostProvider.Configuration {

    private final boolean testMode;
    private final boolean debug;
    private final boolean secure;

    /**
     * The arguments go in the order testMode, debug, secure; all three are booleans, so swapped
     * arguments still compile.
     */
    public HostProviderConfiguration(boolean testMode, boolean debug, boolean secure) {
        this.testMode = testMode;
        this.debug = debug;
        this.secure = secure;
    }

    @Override
    public boolean isTestMode() {
        return testMode;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }
}
