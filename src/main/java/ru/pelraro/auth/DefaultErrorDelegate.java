/*
 * Clears or sets the error text of one TextView, showing it only while there is a message.
 */
package ru.pelraro.auth;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the error in a text line of the form, which is hidden while there is no error.
 */
public class DefaultErrorDelegate implements ErrorDelegate {

    /**
     * May be null, and then both methods do nothing.
     */
    private final TextView errorView;

    public DefaultErrorDelegate(TextView errorView) {
        this.errorView = errorView;
    }

    /**
     * Clears the error.
     */
    @Override
    public void onError() {
        if (errorView != null) {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorMessage(String message) {
        if (errorView == null) {
            return;
        }
        // A null or empty message clears the error instead of showing an empty line.
        if (TextUtils.isEmpty(message)) {
            onError();
        } else {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
