/*
 * Callback that sends one analytics event using the Context it is given.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

/**
 * An analytics event of the mail view, sent when its listener decides it is due.
 */
public interface AnalyticEvent {

    void sendAnalytics(Context context);
}
