/*
 * Enum of the registration flows reported to analytics, with a single value.
 */
package ru.pelraro.registration;

/**
 * The registration flow an account was created through, sent as the "from" parameter of the
 * registration result event.
 */
public enum RegFlowAnalytics {
    PHONE
}
