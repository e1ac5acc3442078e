/*
 * Supplies the service name and the switches for login, registration and domain choice.
 */
package ru.pelraro.auth;

/**
 * Where the authenticator reads the switches of the OAuth login of the own service.
 */
public interface AuthConfigProvider {

    String getServiceName();

    boolean isLoginEnabled();

    boolean isRegistrationEnabled();

    boolean isDomainSelectable();
}
