package ru.pelraro.ui.fragments.mailbox;

/**
 * View callbacks for the phone settings screen.
 */
public interface PhoneSettingsInterface {
    void returnToFirstStep();

    void onNewPhoneConfirmed(String phone);

    void showPhoneCodeError(String phoneCode, int length, int errorString);

    void showPhoneSettings(String message, String replyTo, int delay, int length, String attachment);

    void showPhoneMessage(String validCode);
}
