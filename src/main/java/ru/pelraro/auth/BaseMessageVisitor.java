/*
 * Gives every callback of Message.Visitor an empty default body. A callback added to the interface
 * therefore needs a body here as well, or the subclasses that rely on these defaults stop
 * compiling.
 */
package ru.pelraro.auth;

/**
 * Visitor that ignores every message; subclasses override only the messages they handle.
 */
public abstract class BaseMessageVisitor implements Message.Visitor {

    /**
     * Outcomes of a login attempt; all five do nothing unless a subclass overrides them.
     */
    @Override
    public void onAuthSucceeded(Message message) {
    }

    @Override
    public void onAuthStarted(Message message) {
    }

    @Override
    public void onAuthCancelled(Message message) {
    }

    @Override
    public void onAuthError(Message message) {
    }

    @Override
    public void onAuthFailed(Message message) {
    }

    /**
     * Callbacks on server settings, from the need to send them to the result of sending them.
     */
    @Override
    public void onNeedSendServerSettings(Message message) {
    }

    @Override
    public void onSendServerSettingsStarted(Message message) {
    }

    @Override
    public void onSendServerSettingsSuccess(Message message) {
    }

    @Override
    public void onSendServerSettingsFail(Message message) {
    }

    /**
     * The result of sending the SMS code, and then the request to switch to the password.
     */
    @Override
    public void onSmsCodeSendSuccess(Message message) {
    }

    @Override
    public void onSmsCodeSendFail(Message message) {
    }

    @Override
    public void onNeedSwitchToPassword(Message message) {
    }

    /**
     * The start callbacks ask for the next screen or a provider's login; a visitor that does not
     * override one leaves that step unhandled.
     */
    @Override
    public void startSendServerSettings(Message message) {
    }

    @Override
    public void startSecondStep(Message message) {
    }

    @Override
    public void startCodeAuth(Message message) {
    }

    @Override
    public void startPickAccount(Message message) {
    }

    @Override
    public void startDoregistration(Message message) {
    }

    @Override
    public void startGoogleAuth(Message message) {
    }

    @Override
    public void startYahooAuth(Message message) {
    }

    @Override
    public void startYandexAuth(Message message) {
    }

    @Override
    public void startOutlookAuth(Message message) {
    }

    @Override
    public void startLoginScreen(Message message) {
    }

    /**
     * Requests to authenticate, plain and through OAuth.
     */
    @Override
    public void onAuthenticate(Message message) {
    }

    @Override
    public void authenticateOauth(Message message) {
    }
}
