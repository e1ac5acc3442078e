/*
 * Three constants with no data; callers branch on which one the server reported.
 */
package ru.pelraro.logic.auth;

/**
 * How an account confirms its logins, as the server reports it: with the password, with an SMS
 * code, or not at all, when push confirmation is not available for the account.
 */
public enum AccountAuthType {
    PASSWORD,
    SMS,
    ACCOUNT_UNSUPPORTED
}
