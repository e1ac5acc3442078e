/*
 * Callbacks for a multi-step phone settings flow, carrying registration tokens, code length, wait
 * seconds and phone numbers between steps.
 */
package ru.pelraro.ui.fragments.mailbox;

public interface PhoneSettingsInterface {
    void returnToFirstStep();

    void onNewPhoneConfirmed(String phone);

    void showConfirmPhone(String regToken, int codeLength, int waitSeconds);

    void showConfirmNewPhone(String regTokenCheck, String regToken, int codeLength, int waitSeconds, String phone);

    void showChangePhone(String regTokenCheck);
}
