/*
 * Callbacks that bracket a redraw of the new-mail notifications: one is called before it and one
 * after.
 */
package ru.pelraro.util.push;

/**
 * Told when a redraw of the new-mail notifications starts and when it has ended, whatever its
 * outcome; the app registers a listener that does nothing, others may register their own.
 */
public interface ShowNotificationTaskListener {

    void onShowNotificationTaskStarted();

    void onShowNotificationTaskFinished();
}
