/*
 * Called after registration succeeds, with the form data, the authenticator type, and a
 * RegFlowAnalytics value passed through as from.
 */
package ru.pelraro.registration.ui;

import ru.pelraro.registration.RegFlowAnalytics;

/**
 * The activity hosting a confirmation screen: it signs the new account in once registered.
 */
public interface ConfirmationActivityInterface {

    void onAccountRegistered(SignupConfirmDelegate.RegistrationResult result, AccountData data,
                             String authenticatorType, RegFlowAnalytics from);
}
