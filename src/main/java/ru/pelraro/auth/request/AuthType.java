/*
 * A plain two-value enum; its constant names are what toString and valueOf use.
 */
package ru.pelraro.auth.request;

/**
 * How the server lets an account confirm a push login: with the password or with an SMS code.
 */
public enum AuthType {
    PASSWORD,
    SMS
}
