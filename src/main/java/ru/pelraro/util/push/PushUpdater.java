/*
 * A single-method contract; both PushType factories return a DefaultPushUpdater for it.
 */
package ru.pelraro.util.push;

/**
 * Brings the push registration of the app up to date, registering or unregistering the
 * transport as its availability and the accounts require.
 */
public interface PushUpdater {

    void update();
}
