/*
 * Empty ShowNotificationTaskListener, for when nothing needs to hear about notification redraws.
 */
package ru.pelraro.util.push;

/**
 * Ignores the notification tasks.
 */
public class StubShowNotificationTaskListener implements ShowNotificationTaskListener {

    @Override
    public void onShowNotificationTaskStarted() {
    }

    @Override
    public void onShowNotificationTaskFinished() {
    }
}
