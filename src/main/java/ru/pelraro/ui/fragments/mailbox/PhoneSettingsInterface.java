package ru.pelraro.ui.fragments.mailbox;

/**
 * View callbacks for the phone settings screen.
 */
public interface PhoneSettingsInterface {
    void returnToFirstStep();

    void onNewPhoneConfirmed(String phone);

    void showConfirmPhone(String regToken, int codeLength, int waitSeconds);

    void showPhoneSettings(String message, String replyTo, int delay, int length, String attachment);

    void showPhoneMessage(String validCode);
}
