/*
 * SubmitHandlerJsBridge calls this on the main thread when page script reports a prevented submit.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.MainThread;

public interface SubmitHandlerListener {

    @MainThread
    void onFormSubmitPrevented();

}
