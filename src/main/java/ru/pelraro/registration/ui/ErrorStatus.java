/*
 * Each constant fixes one message resource, and the form takes its text from getErrorMsg, so
 * changing wording means changing the resource, not this enum. ErrorValue.toString prints the
 * constant's name, so renaming a constant changes what analytics receive.
 */
package ru.pelraro.registration.ui;

import androidx.annotation.StringRes;

import ru.pelraro.Authenticator.R;

/**
 * The kinds of registration errors, each with the message the form shows for it. An INVALID field
 * is shown as its message, the field's name and the INVALID_END message, e.g. "The field e-mail is
 * filled in incorrectly".
 */
public enum ErrorStatus {
    REQUIRED(R.string.aG),
    INVALID(R.string.reg_error_invalid),
    INVALID_END(R.string.reg_error_invalid_end),
    EXISTS(R.string.bb),
    REACHED_ACCOUNTS(R.string.bL),
    DIGISTS(R.string.bE),
    ASUSERNAME(R.string.bC),
    ASSECRET(R.string.reg_error_password_as_secret),
    WEAK(R.string.bG),
    PASSWORD_LIKE_USERNAME(R.string.reg_error_password_like_username),
    ACCESS_DENIED(R.string.access_denied),
    METHOD_UNAVAILABLE(R.string.registration_unavailable),
    LIMIT_EXCEED(R.string.reg_err_network_limit_exceeded),
    LIMIT_EXCEED_MIN(R.string.reg_error_limit_exceed_min),
    SERVER_UNAVAILABLE(R.string.server_login_error),
    SERVERERROR(R.string.reg_error_server);

    @StringRes
    private final int mErrorMsg;

    ErrorStatus(@StringRes int errorMsg) {
        mErrorMsg = errorMsg;
    }

    @StringRes
    public int getErrorMsg() {
        return mErrorMsg;
    }
}
