/*
 * Carries one authentication event or request as an Id plus an optional extras Bundle and an
 * optional payload, and routes it to a handler by double dispatch. A receiver implements Visitor,
 * and accept calls the one Visitor method that matches the message's Id, passing the message
 * itself. The handler can then read getExtras and getPayload. The message holds no other state,
 * and nothing changes after construction.
 */
package ru.pelraro.auth;

import android.os.Bundle;

public class Message {

    /**
     * accept maps each Id to exactly one Visitor method. The pairings are not always literal:
     * AUTHENTICATE goes to onAuthenticate and AUTHENTICATE_OAUTH goes to authenticateOauth.
     */
    public enum Id {
        ON_AUTH_SUCCEEDED, ON_AUTH_STARTED,
        ON_AUTH_CANCELLED, ON_AUTH_ERROR, ON_AUTH_FAILED,
        ON_NEED_SEND_SERVER_SETTINGS, ON_NEED_SWITCH_TO_PASSWORD,
        ON_SEND_SERVER_SETTINGS_STARTED, ON_SEND_SERVER_SETTINGS_SUCCESS,
        ON_SEND_SERVER_SETTINGS_FAIL, ON_SMS_CODE_SEND_SUCCESS, ON_SMS_CODE_SEND_FAIL, START_SEND_SERVER_SETTINGS,
        START_SECOND_STEP, START_PICK_ACCOUNT, START_DOREGISTRATION,
        START_GOOGLE_AUTH, START_YAHOO_AUTH, START_YANDEX_AUTH, START_OUTLOOK_AUTH, START_LOGIN_SCREEN,
        START_CODE_AUTH, AUTHENTICATE, AUTHENTICATE_OAUTH
    }

    /**
     * There is one method per Id, and an implementer must provide all of them. A new Id needs a
     * method here and a case in accept. Without the case, accept drops that message silently in
     * its default branch.
     */
    public interface Visitor {

        void onAuthSucceeded(Message message);

        void onAuthStarted(Message message);

        void onAuthCancelled(Message message);

        void onAuthError(Message message);

        void onAuthFailed(Message message);

        void onNeedSendServerSettings(Message message);

        void onSendServerSettingsStarted(Message message);

        void onSendServerSettingsSuccess(Message message);

        void onSendServerSettingsFail(Message message);

        void onSmsCodeSendSuccess(Message message);

        void onSmsCodeSendFail(Message message);

        void onNeedSwitchToPassword(Message message);

        void startSendServerSettings(Message message);

        void startSecondStep(Message message);

        void startCodeAuth(Message message);

        void startPickAccount(Message message);

        void startDoregistration(Message message);

        void startGoogleAuth(Message message);

        void startYahooAuth(Message message);

        void startYandexAuth(Message message);

        void startOutlookAuth(Message message);

        void startLoginScreen(Message message);

        void onAuthenticate(Message message);

        void authenticateOauth(Message message);
    }

    /**
     * Only the constructors set this, and it is never reassigned. accept switches on it, so a
     * message built with a null id throws NullPointerException when accept is called.
     */
    private Id messageId;
    private Bundle extras;
    private Object payload;

    /**
     * The constructors chain into one another: the three-argument form calls the two-argument
     * form, which calls this one. Any field not passed stays null, so getExtras and getPayload may
     * return null.
     */
    public Message(Id messageId) {
        this.messageId = messageId;
    }

    public Message(Id messageId, Bundle extras) {
        this(messageId);
        this.extras = extras;
    }

    public Message(Id messageId, Bundle extras, Object payload) {
        this(messageId, extras);
        this.payload = payload;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Dispatches on messageId. For example, new Message(Id.START_CODE_AUTH, extras).accept(v) runs
     * v.startCodeAuth(message), and that handler can read the same extras bundle back.
     */
    public void accept(Visitor visitor) {
        switch (messageId) {
            case ON_AUTH_SUCCEEDED:
                visitor.onAuthSucceeded(this);
                break;
            case ON_AUTH_STARTED:
                visitor.onAuthStarted(this);
                break;
            case ON_AUTH_CANCELLED:
                visitor.onAuthCancelled(this);
                break;
            case ON_AUTH_ERROR:
                visitor.onAuthError(this);
                break;
            case ON_AUTH_FAILED:
                visitor.onAuthFailed(this);
                break;
            case ON_NEED_SEND_SERVER_SETTINGS:
                visitor.onNeedSendServerSettings(this);
                break;
            case ON_SEND_SERVER_SETTINGS_STARTED:
                visitor.onSendServerSettingsStarted(this);
                break;
            case ON_SEND_SERVER_SETTINGS_SUCCESS:
                visitor.onSendServerSettingsSuccess(this);
                break;
            case ON_SEND_SERVER_SETTINGS_FAIL:
                visitor.onSendServerSettingsFail(this);
                break;
            case ON_NEED_SWITCH_TO_PASSWORD:
                visitor.onNeedSwitchToPassword(this);
                break;
            case ON_SMS_CODE_SEND_SUCCESS:
                visitor.onSmsCodeSendSuccess(this);
                break;
            case ON_SMS_CODE_SEND_FAIL:
                visitor.onSmsCodeSendFail(this);
                break;
            case START_SEND_SERVER_SETTINGS:
                visitor.startSendServerSettings(this);
                break;
            case START_SECOND_STEP:
                visitor.startSecondStep(this);
                break;
            case AUTHENTICATE:
                visitor.onAuthenticate(this);
                break;
            case AUTHENTICATE_OAUTH:
                visitor.authenticateOauth(this);
                break;
            case START_PICK_ACCOUNT:
                visitor.startPickAccount(this);
                break;
            case START_CODE_AUTH:
                visitor.startCodeAuth(this);
                break;
            case START_DOREGISTRATION:
                visitor.startDoregistration(this);
                break;
            case START_GOOGLE_AUTH:
                visitor.startGoogleAuth(this);
                break;
            case START_YAHOO_AUTH:
                visitor.startYahooAuth(this);
                break;
            case START_YANDEX_AUTH:
                visitor.startYandexAuth(this);
                break;
            case START_OUTLOOK_AUTH:
                visitor.startOutlookAuth(this);
                break;
            case START_LOGIN_SCREEN:
                visitor.startLoginScreen(this);
                break;
            // Every current Id has a case above, so this branch is reached only if Id gains a
            // value that has no case here.
            default:
                break;
        }
    }
}
