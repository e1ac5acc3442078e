/*
 * Progress callback bound to the application. Each status update arrives on the UI thread and is
 * forwarded to the application's SendMessageProgressReceiver, found through Locator, which keeps
 * the last status and passes it on to its listener.
 */
package ru.pelraro.logic.content;

import androidx.annotation.UiThread;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.Locator;

public class SendMessageProgressDetachable extends ProgressDetachable<MailApplication, SendMessageProgressDetachableStatus> {

    private static final long serialVersionUID = -573326164724691467L;

    public SendMessageProgressDetachable(MailApplication progressTarget) {
        super(progressTarget);
    }

    @UiThread
    @Override
    protected void onProgressUpdate(SendMessageProgressDetachableStatus status) {
        Locator.from(getProgressTarget())
                .locate(SendMessageProgressReceiver.class)
                .dispatchStatus(status);
    }
}
