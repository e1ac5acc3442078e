/*
 * One-method callback through which the service list reports the picked entry.
 */
package ru.pelraro.auth;

/**
 * Told which mail service the user picked in the service list, and at which position.
 */
public interface EmailServiceChooserCallback {

    void onServiceChosen(EmailServiceResources.MailServiceResources mailService, int position);
}
